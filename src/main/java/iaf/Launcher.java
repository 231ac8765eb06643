package iaf;

/**
 * Main class of MAGiX.jar: hands its arguments to iAF_UI.main, so that JavaFX starts from the class path.
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		iAF_UI.main(args);
	}
}
