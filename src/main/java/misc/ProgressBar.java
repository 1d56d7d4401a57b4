package misc;

/**
 * The type of FileManager's progressBar field; nothing calls a member of it.
 */
public class ProgressBar {
}
