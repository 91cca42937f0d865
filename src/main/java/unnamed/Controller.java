package unnamed;

/** The type of a FileBrowser's listener. */
public interface Controller {
}
