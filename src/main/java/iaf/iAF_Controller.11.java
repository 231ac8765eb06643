package iaf;

import com.brivevik.frameworks.keyword_driven.SpawnThreads;
import com.brivevik.frameworks.keyword_driven.utils.FileHandler;
import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;

import iaf.eventHandler.BaseEventHandler;
import iaf.ui.control.InformationDialog;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import javax.swing.JOptionPane;
import org.apache.commons.exec.util.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class iAF_Controller extends BaseEventHandler
{
	private static Logger logger = LogManager
			.getLogger(iAF_Controller.class);

	@FXML private Button btnObjSpy;
	
	public List<AbstractEditorTabController> tcEditorTabs = new ArrayList<AbstractEditorTabController>();

	public static Set<String> selectedSheets= new LinkedHashSet<String>();
	
	private Stage stage;
	
	String stageTitle = null;
    
    Set<String> updated = new LinkedHashSet<String>();

	void disableBtnsOnExecution()
	{
		logger.traceEntry();
		
		// Each tab is handled on its own, so a failure in one tab is logged and the remaining tabs
		// still change.
		for (AbstractEditorTabController obj : tcEditorTabs)
		{
			try
			{
				obj.disableBtnsOnExecution();
			}
			catch(RuntimeException e)
			{
				logger.error("Exception occured while disabling buttons based on execution " + e.getMessage());
			}
		}
		logger.traceExit();
	}
	
	void enableBtnsOnExecution()
	{
		logger.traceEntry();

		for (AbstractEditorTabController obj : tcEditorTabs)
		{
			try
			{
				obj.enableBtnsOnExecution();
			}
			catch(RuntimeException e)
			{
				logger.error("Exception occured while enabling buttons based on execution " + e.getMessage());
			}
		}
		
		logger.traceExit();
	}
	
	@FXML void showCMDLineExecutionFormat()
	{
		logger.traceEntry();
		String message1 = "java -jar MAGIXPath -e EnvironmentDetails.properties -u <path to TestArtefacts> -testuite folder1, folder2... -testcase tc1, tc2, ... -p ";
		
		InformationDialog dialog = new InformationDialog();
		dialog.showAlertAndWait(message1);
		logger.traceExit();
	}
	
	@FXML void showSampleTestcase()
	{
		logger.traceEntry();
		String srcDir    = "/Help";
		String destDir   = IAFProperties.WORKING_DIRECTORY + IAFProperties.FILE_SEPARATOR + "Help";
		String fileName  = "SampleTest.xlsx";
		openFile(srcDir,destDir,fileName);
		logger.traceExit();
	}
	
	@FXML void showActionsList()
	{
		logger.traceEntry();
		try 
		{  
			File file = new File(IAFProperties.PATH_TO_ACTIONDETAILS + IAFProperties.FILE_SEPARATOR
					+ "WebLibrary.html"); 
			if(file.exists())
			{
				// Desktop.open can throw for a missing handler or an unsupported platform. The
				// catch shows a dialog and returns before traceExit.
				Desktop.getDesktop().open(file);
			}
			else
			{
				new InformationDialog().showAlertAndWait("MAGiX Action File does not exist", "/iaf/resources/information1.png");
			}
	    } catch (Exception e) { 
	    	logger.error(
					"Exception Occured :: Unable to open MAGiX Action File " + e.getMessage());
			new InformationDialog().showAlertAndWait("Unable to open MAGiX Action File ", "/iaf/resources/information1.png");
			return;
	    }  
		logger.traceExit();
	}
	@FXML 
	void showiAFOverView()
	{
		logger.traceEntry();
		try 
		{  
			File file = new File(IAFProperties.PATH_TO_ACTIONDETAILS + IAFProperties.FILE_SEPARATOR
					+ "MAGiXOverview.html"); 
			if(file.exists())
			{
				Desktop.getDesktop().open(file);
			}
			else
			{
				new InformationDialog().showAlertAndWait("MAGiX Overview does not exist", "/iaf/resources/information1.png");
			}
	    } catch (Exception e) { 
	    	logger.error(
					"Exception Occured :: Unable to open MAGiX Overview " + e.getMessage());
			new InformationDialog().showAlertAndWait("Unable to open MAGiX Overview ", "/iaf/resources/information1.png");
			return;
	    }  
		logger.traceExit();
	}

	private void openFile(String srcDir2, String destDir2, String fileName2)
	{
		logger.traceEntry(srcDir2,destDir2,fileName2);
		try {
			// The help file is copied out of the jar first because Desktop.open needs a file on
			// disk at destDir2/fileName2.
			FileHandler.exportFileFromJarToLocal(srcDir2, destDir2, fileName2);
			File rec = new File(destDir2 + IAFProperties.FILE_SEPARATOR + fileName2);
			Desktop.getDesktop().open(rec);
		} catch (Exception e) {
			e.printStackTrace();
			logger.debug("Unable to open file: " + fileName2);
			new InformationDialog().showAlertAndWait("Unable to open " + fileName2, "/iaf/resources/information1.png");
		}
		logger.traceExit();
	}

	// Clears the tree selection when the click did not land on an item with text
	private void handleSelection(TreeView<String> treeview, MouseEvent mouseEvent)
	{
		Node node = mouseEvent.getPickResult().getIntersectedNode();
		String val = null;
		// Clicks on empty rows hit a TreeCell with null text, which clears the selection.
		if(node instanceof Text)
		{
			val = ((Text) node).getText();
		}
		else if(node instanceof TreeCell)
		{
			val = ((TreeCell<?>) node).getText();
		}
		if(val == null || val.isEmpty())
		{
			treeview.getSelectionModel().clearSelection();
		}
	}

	/**
	 * Resource URLs are turned into File paths. Only classpath roots that are plain directories
	 * pass exists(), so packages inside a jar contribute nothing. The TreeSet returns the names
	 * sorted and merges duplicates across roots.
	 */
	private static Set<String> getClassNames(String packageName) throws IOException
	{
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		assert classLoader != null;
		String path = packageName.replace('.', '/');
		Enumeration<URL> resources = classLoader.getResources(path);
		List<File> dirs = new ArrayList<File>();
		while(resources.hasMoreElements())
		{
			URL resource = resources.nextElement();
			dirs.add(new File(resource.getFile()));
		}
		Set<String> classNames = new TreeSet<String>();
		for(File directory : dirs)
		{
			System.out.println(directory);
			if(directory.exists())
			{
				classNames.addAll(findClassNames(directory, packageName));
			}
		}
		return classNames;
	}

	// Recursively collects the simple names of public, non-nested classes below the directory
	private static Set<String> findClassNames(File directory, String packageName)
	{
		Set<String> classNames = new HashSet<String>();
		File[] files = directory.listFiles();
		// listFiles returns null when the path is not a readable directory, so this loop expects a
		// real directory.
		for(File file : files)
		{
			if(file.isDirectory())
			{
				assert !file.getName().contains(".");
				classNames.addAll(findClassNames(file, packageName + "." + file.getName()));
			}
			else if(file.getName().endsWith(".class"))
			{
				String fileName = file.getName();
				// A "$" marks nested and anonymous classes, which are left out.
				if(!fileName.contains("$"))
				{
					// Six is the length of ".class".
					fileName = file.getName().substring(0, file.getName().length() - 6);
					try
					{
						// Class.forName also initializes the class, so static initializers of
						// every scanned class run here.
						Class<?> cls = Class.forName(packageName + '.' + fileName);
						if(Modifier.isPublic(cls.getModifiers()))
						{
							// Only simple names are kept, so equal names in different subpackages
							// count once.
							classNames.add(fileName);
						}
					}
					catch(ClassNotFoundException e)
					{
						// classes that cannot be loaded are skipped
					}
				}
			}
		}
		return classNames;
	}

	public void enableObjSpyButton()
	{
		// btnObjSpy is injected by FXML, so this needs the view to have been loaded.
		btnObjSpy.setDisable(false);
		
	}

	public boolean ValidateTestcaseFromTCEditor(String filePath,Boolean reusableStatus){
		SpawnThreads spawnThreads = new SpawnThreads();
		return spawnThreads.validateTestCase(filePath,reusableStatus);
	}

	/**
	 * Builds a scheduled batch from the selected sheets and runs SchRun.vbs through WScript. If
	 * nothing is selected, only a warning dialog is shown and no process starts.
	 */
	public void CreateBatchWithScheduling(String filename,String dateToExecute,String time,String date) throws IOException
	{
		getSelectedSheets();
		// Works on a copy of the static set, so entries can be replaced by index while the loop
		// walks it.
		List<String> selectedSheets_from_UI = new ArrayList<String>(selectedSheets);
		
		String finalpath = null ;
		if(selectedSheets_from_UI.size()>0){
		
		StringBuilder tests = new StringBuilder();
		StringBuilder test_paths = new StringBuilder();
		test_paths.append("\""); 
        StringBuilder batData = new StringBuilder();
        
        for(int i=0; i<selectedSheets_from_UI.size(); i++){
        	// An entry that is exactly "bat" gets a dialog and contributes nothing to tests or
        	// test_paths.
        	if(((selectedSheets_from_UI.get(i)).toString()).equals("bat")){
        		 JOptionPane.showMessageDialog(null,"Selection already contains a bat file");
        		 continue;		
        	}else{
        		StringBuilder sb = new StringBuilder();
                sb.append(IAFProperties.PATH_TO_UFT_TESTS);
               System.out.println("-----IAFProperties.PATH_TO_UFT_TESTS---"+IAFProperties.PATH_TO_UFT_TESTS);
                sb.append("\\");
                
        		if(selectedSheets_from_UI.get(i).contains("\\")){
        			String Patterns = Pattern.quote(System.getProperty("file.separator"));
        			String[] global = selectedSheets_from_UI.get(i).split(Patterns);
        			System.out.println("the global sheets are"+Arrays.asList(global).toString());
        			
        			// The last path segment is taken as "sheet,workbook". Reversing it and turning
        			// "," into "[" turns "Sheet1,Book.xlsx" into "[Book.xlsx[ Sheet1]".
        			if(global[(global.length)-1].contains("xls") 
        					|| global[(global.length)-1].contains("xlsx") ){
        				List path = Arrays.asList(global[(global.length)-1].split(","));
        			    Collections.reverse(path);
        				finalpath = path.toString().replace(",", "[");
                    	 System.out.println(finalpath);
                    	 selectedSheets_from_UI.remove(i);
                    	 selectedSheets.remove(i);
      			         selectedSheets_from_UI.add(i,finalpath);
      			         
                     }
        			
        			    // Each directory segment before the file is split on "[". Indexing
        			    // length-2 needs at least two pieces, so every such segment must contain a
        			    // "[". The second-to-last piece is prefixed to finalpath, and the last
        			    // piece extends the UFT test folder path.
        			    for(int count=0;count<=(global.length)-2;count++){
        			    String[] updatedTestname = null;
        			    if(global[count].contains("")){
        			    updatedTestname = StringUtils.split(global[count], "[");
        			    }
        			    System.out.println("the splitted stuff is"+Arrays.asList(updatedTestname).toString());
        			    finalpath = updatedTestname[(updatedTestname.length)-2]+finalpath ;
        			    selectedSheets_from_UI.remove(i);
                    	 selectedSheets.remove(i);
           		        selectedSheets_from_UI.add(i,finalpath);
        			    
        			    sb.append(updatedTestname[(updatedTestname.length)-1]);
        			    sb.append("\\");
        			    
        			    }
        			}
        			        		
				tests.append("["+selectedSheets_from_UI.get(i)+"]");
				tests.append(";");		
				test_paths.append(sb.toString());			
				test_paths.append(";");
				
        	}
        }
       	           		
		// Drops the trailing ";". If every selection was "bat", tests is empty here and
		// deleteCharAt(0) throws StringIndexOutOfBoundsException. test_paths always starts with a
		// quote, so it is never empty.
		tests.reverse().deleteCharAt(0).reverse();
        tests.append(" ");
        test_paths.reverse().deleteCharAt(0).reverse();
        tests.append("\"");
        tests.append(" ");
        test_paths.append("\"");
        String pathtoBatchFile = IAFProperties.PATH_TO_BATCHFILES_FOLDER+ "\\"+filename+".bat";
        System.out.println("---pathtoBatchFile"+pathtoBatchFile);
        System.out.println("******batdata-->"+batData.toString());
        // The quote closes the one opened in cmd right before batData, so the bat path and the
        // date go to the script as two quoted arguments.
        batData.append(pathtoBatchFile+"\"");
        batData.append(" ");
        batData.append("\""+dateToExecute+"\"");
        batData.append(System.getProperty("line.separator"));
        logger.debug("---batData"+batData);
        logger.debug("--IAFProperties.PATH_TO_BATCHFILES_FOLDER+---"+IAFProperties.PATH_TO_BATCHFILES_FOLDER+ "\\"+filename+".bat");
        logger.debug("list of arguments:"+batData.toString());

        String cmd = "WScript \"" + System.getProperty("user.dir") + System.getProperty("file.separator") + IAFProperties.TEST_ARTEFACTS_FOLDER_NAME
        		+ System.getProperty("file.separator") + "CommandlineFiles\\SchRun.vbs\" \""+ batData.toString();  
        logger.debug("---System.getProperty--"+System.getProperty("user.dir"));
        logger.debug("--cmd---"+cmd);
        
        logger.info(batData.toString());
        
        try {
        	Process p=Runtime.getRuntime().exec(cmd);
        	// Blocks the calling thread until the WScript process exits. An interrupt or a start
        	// failure is only printed.
        	p.waitFor();
        } catch (IOException e) {
            
          e.printStackTrace();
          
        } catch (InterruptedException e){
        	e.printStackTrace();
        	
        }
	
    }else{
    	JOptionPane.showMessageDialog(null,"Nothing selected. Please select scenarios to create batch...","WARNING",JOptionPane.ERROR_MESSAGE);
    }		

	}

	class ChangeListenerImpl implements ChangeListener{

		@Override
		public void changed(ObservableValue observable, Object oldValue,
				Object newValue) {
			// The listener must be attached to a Tab-valued property. A tab with a blank or null
			// id leaves the title unchanged. stage and stageTitle must be set before the first tab
			// change.
			Tab t1=(Tab)newValue;
			String tabTitle = t1.getId();
			if(tabTitle == null || tabTitle.trim().isEmpty()){
				return ;
			}else if(!tabTitle.contains("/")){
				stage.setTitle(stageTitle + " - "+ (tabTitle));
			}else {
				final String windowTitle = stageTitle + " - "+ (tabTitle);
				stage.setTitle(windowTitle);
			}
			
		}
		
	}
	
}
