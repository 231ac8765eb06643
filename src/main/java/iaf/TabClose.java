package iaf;

/**
 * Editor tab controller that shows no data and does nothing on save or execution.
 */
public class TabClose extends AbstractEditorTabController {

	/**
	 * Always reports false. Save and update report false the same way.
	 */
	@Override
	public boolean showTabData(String dirPath, String fileName, String sheetName) {
		return false;
	}

	@Override
	public boolean updateTabData() {
		return false;
	}

	@Override
	public boolean saveTab(boolean alertOnFail) {
		return false;
	}

	/**
	 * This tab has no buttons, so execution start and end leave it unchanged.
	 */
	@Override
	public void disableBtnsOnExecution() {
		
	}

	@Override
	public void enableBtnsOnExecution() {
		
	}
}
