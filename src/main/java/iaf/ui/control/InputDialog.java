/*
 * Modal JavaFX input dialogs that block the caller until their window closes and then hand results
 * back through fields rather than listeners. Every showAlertAndWait overload ends in showAlert,
 * which builds a prompt with a text field, waits in showAndWait, and then returns the value field.
 * getRenameFolderName shows a rename form and reports only through UserProperties static fields.
 * getUserFolderPath_For_TestCases reports through the response_Text map, keyed by the label of the
 * button pressed. Because Stage.showAndWait is used, these methods must run on the JavaFX
 * application thread.
 */
package iaf.ui.control;

import com.brivevik.frameworks.keyword_driven.utils.IAFProperties;
import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class InputDialog {

	/**
	 * Classpath resource for the window icon of showAlert; the leading slash makes getImage
	 * resolve it from the classpath root, not from this class's package.
	 */
	private String titleImgPath = "/iaf/resources/logo.png";

	/**
	 * Result of the last dialog: trimmed text on success, or null after Escape or a close request.
	 * Handlers in both showAlert and getFolderPath_For_TestCases write it.
	 */
	private String value=null;

	// Chosen button text mapped to the entered path; an empty key/value means the dialog was cancelled
	private Map<String,String> response_Text = new HashMap<String, String>();

	/**
	 * Never null after either constructor has run.
	 */
	private String title;

	/**
	 * Create an input dialog with title Input Dialog
	 */
	public InputDialog() {
		title="Input Dialog";
	}

	/**
	 * Create an input dialog with specified title
	 * @param title dialog title; blank falls back to Input Dialog
	 */
	public InputDialog(String title) {
		// A null or whitespace-only title falls back to the default, so later title.trim() calls
		// cannot hit null.
		if(title==null || title.trim().isEmpty()) {
			this.title="Input Dialog";
		}else {
			this.title = title.trim();
		}

	}

	/**
	 * The image is built while the stream is still open. The try-with-resources block then closes
	 * the stream, and an IOException from closing it is rethrown unchecked.
	 */
	private Image getImage(String imgPath) {
		try (InputStream in = this.getClass().getResourceAsStream(imgPath)) {
			return new Image(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void showAlert(String message, int width, int height, int tboxWidth, String imgPath) {
		// Cleared first, so a result left over from an earlier call on this instance is never
		// returned.
		value=null;
		// Sizes are clamped up to minimums: a width of 300 becomes 500, and 600 stays 600; height
		// has a floor of 150 and the text box a floor of 250.
		width = width > 500 ? width : 500;
		height = height > 150 ? height : 150;
		tboxWidth =  tboxWidth > 250 ? tboxWidth : 250;
		Stage window = new Stage();
		window.getIcons().add(getImage(titleImgPath));
		window.setTitle(title.trim());
		// The window blocks input to all other windows of the application until it closes.
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(height);
		window.setMinWidth(width);

		Label msg = new Label(message+"\n");
		msg.setAlignment(Pos.BASELINE_LEFT);

		// An icon is loaded only when the path holds a slash or backslash: "info.png" is ignored,
		// while "/iaf/resources/information1.png" is shown beside the message.
		if(imgPath != null && !imgPath.trim().isEmpty() && (imgPath.trim().contains("\\") || imgPath.trim().contains("/"))) {
			msg.setGraphic(new ImageView(getImage(imgPath)));
		}

		TextField text = new TextField();
		text.setPromptText("Enter Input Value");
		text.setMinWidth(tboxWidth);
		text.setAlignment(Pos.BASELINE_LEFT);
		Button ok = new Button("Ok");
		ok.setPrefHeight(30);
		ok.setPrefWidth(100);

		HBox hbox = new HBox();

		hbox.setAlignment(Pos.CENTER);
		hbox.getChildren().addAll(msg,new Label(" : "),text);

		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(hbox,new Label(),ok);	

		Scene scene= new Scene(vBox);
		window.setScene(scene);

		// Closing from the title bar makes the caller receive null.
		window.setOnCloseRequest(new EventHandler<WindowEvent>() {							
			@Override
			public void handle(WindowEvent we) {
				value = null;
			}
		});

		// Registered on the Stage, so an Escape released anywhere in the scene reaches it as the
		// event bubbles up. The window closes with value set to null.
		window.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				value=null;
				window.close();
			}			
		});

		// Blank input shows a warning and keeps this window open for another try. Only non-blank
		// input is trimmed and accepted.
		ok.setOnAction(e ->{
			value=text.getText();
			if(value==null || value.trim().isEmpty()) {
				InformationDialog dialog = new InformationDialog("Warning");
				dialog.showAlertAndWait("Please enter valid Input value","/iaf/resources/information1.png");
			}else {
				value = value.trim();
				window.close();
			}
		});

		// Enter in the text field runs the same check as clicking Ok.
		text.setOnKeyReleased(e ->{
			if(e.getCode() == KeyCode.ENTER){
				value=text.getText();
				if(value==null || value.trim().isEmpty()) {
					InformationDialog dialog = new InformationDialog("Warning");
					dialog.showAlertAndWait("Please enter valid Input value","/iaf/resources/information1.png");
				}else {
					value = value.trim();
					window.close();
				}
			}
		});

		// Enter while the Ok button has focus runs the same check.
		ok.setOnKeyReleased(e ->{
			if(e.getCode() == KeyCode.ENTER){
				value=text.getText();
				if(value==null || value.trim().isEmpty()) {
					InformationDialog dialog = new InformationDialog("Warning");
					dialog.showAlertAndWait("Please enter valid Input value","/iaf/resources/information1.png");
				}else {
					value = value.trim();
					window.close();
				}
			}
		});
		// Blocks here until a handler closes the window, so showAlertAndWait reads value only
		// after the user has finished.
		window.showAndWait();
	}

	/**
	 * Results go to static fields only: renamedFileName when a new name is accepted, and
	 * cancelButtonPressed on Cancel or a title-bar close. Only Cancel also sets windowClosed.
	 * Escape closes the window through close(), which fires no close request, so it leaves all of
	 * these unchanged.
	 */
	public void getRenameFolderName(String destFolder, String fileName, String endOfFileName) 
	{
		Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setTitle("Rename Key");

		window.getIcons().add(getImage("/iaf/resources/logo.png"));

		window.setMinHeight(180);
		window.setMinWidth(400);

		Label keyNaming_Logic = new Label("Key Naming Logic");
		TextField keyNaming_Logic_text = new TextField();
		keyNaming_Logic_text.setMinWidth(250);
		keyNaming_Logic_text.setText("<ConformIQProjectName><Technology>");
		// Disabled fields are display-only; the user edits only the new-key field.
		keyNaming_Logic_text.setDisable(true);

		Label currentKey = new Label("Current Key");
		TextField currentKey_text = new TextField();
		currentKey_text.setMinWidth(200);
		currentKey_text.setText(fileName);
		currentKey_text.setDisable(true);

		Label newKey_For_Rename = new Label("New Key for rename");

		Button rename = new Button("Rename");
		Button cancel = new Button("Cancel");
		HBox buttons = new HBox();
		buttons.setPadding(new Insets(10, 10, 10, 10));
		buttons.setSpacing(10);
		rename.setMinWidth(50);
		cancel.setMinWidth(50);
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.getChildren().addAll(rename,cancel);

		TextField text = new TextField();
		text.setMinWidth(250);
		// Pre-filled with the current name, so the user edits it instead of typing from scratch.
		text.setText(fileName);

		HBox hbox = new HBox();
		HBox hbox1 = new HBox();
		HBox hbox2 = new HBox();

		hbox.getChildren().addAll(new Label(" "), new Label(" "),keyNaming_Logic,new Label(" : "),keyNaming_Logic_text);		
		hbox.setAlignment(Pos.BASELINE_LEFT);
		hbox1.getChildren().addAll(new Label(" "), new Label("  "), new Label(" "),currentKey, new Label(" : "),currentKey_text);		
		hbox1.setAlignment(Pos.BASELINE_LEFT);
		hbox2.getChildren().addAll(new Label(" "), new Label(" "),newKey_For_Rename,new Label(" : "),text);		
		hbox2.setAlignment(Pos.BASELINE_LEFT);


		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(new Label(),hbox, new Label(), hbox1, new Label(), hbox2,new Label(),buttons);

		Scene scene= new Scene(vBox);
		window.setScene(scene);

		// Escape closes without setting any UserProperties flag.
		window.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				window.close();
			}			
		});

		window.setOnCloseRequest(new EventHandler<WindowEvent>() {							
			@Override
			public void handle(WindowEvent we) {
				UserProperties.cancelButtonPressed = true;
			}
		});

		// Enter on the Rename button, a click on it and Enter in the text field all call the same
		// check; the window closes only if that check accepts the name.
		rename.setOnKeyReleased(e ->{
			if(e.getCode() == KeyCode.ENTER){
				checkFolderExistsForRename(destFolder,window,text,endOfFileName);
			}
		});

		rename.setOnAction(e -> {					
			checkFolderExistsForRename(destFolder,window,text,endOfFileName);
		});

		text.setOnKeyReleased(e ->{
			if(e.getCode() == KeyCode.ENTER) {
				checkFolderExistsForRename(destFolder,window,text,endOfFileName);
			}
		});

		cancel.setOnAction(e -> {						
			UserProperties.cancelButtonPressed = true;
			UserProperties.windowClosed = true;
			window.close();
		});
		window.showAndWait();
	}

	// Accepts the new name only if no file with that name (plus suffix) exists in the folder yet
	private void checkFolderExistsForRename(String wbPath, Stage window ,TextField text, String endfilesName) {
		// Blank or whitespace-only input gets a warning and leaves the window open.
		if(text.getText()!=null && !text.getText().trim().isEmpty()) {
			String folderNameW = text.getText();
			// The candidate path joins the folder, the separator, the untrimmed typed text and the
			// suffix. For example, folder "keys", text "Proj" and suffix ".xlsx" give keys,
			// separator, then Proj.xlsx.
			String renamedFile = wbPath+IAFProperties.FILE_SEPARATOR+text.getText()+endfilesName;
			File f1 = new File(renamedFile);
			if(!f1.exists()) {
				// The typed text is stored without the suffix and untrimmed; close() here fires no
				// close request, so cancelButtonPressed is left unchanged.
				UserProperties.renamedFileName = folderNameW;
				window.close();
			}else {
				new InformationDialog().showAlertAndWait("Folder '"+folderNameW+"' already exist please enter different folder name", "/iaf/resources/information1.png");
			}
		}else {
			new InformationDialog().showAlertAndWait("Please enter folder name", "/iaf/resources/information1.png");
		}


	}



	/**
	 * Uses the defaults of width 500, height 150 and text-box width 300, with no image.
	 */
	public String showAlertAndWait(String message) {
		return showAlertAndWait(message,500,150,300,null);
	}

	public String showAlertAndWait(String message, int tboxWidth) {
		return showAlertAndWait(message,500,150,tboxWidth,null);
	}

	public String showAlertAndWait(String message, String imgPath) {
		return showAlertAndWait(message,500,150,300,imgPath);
	}

	public String showAlertAndWait(String message, int tboxWidth, String imgPath) {
		return showAlertAndWait(message,500,150,tboxWidth,imgPath);
	}

	/**
	 * Returns null when the user escaped or closed the window, and trimmed non-blank text
	 * otherwise.
	 */
	public String showAlertAndWait(String message, int width, int height, int tboxWidth, String imgPath) {
		showAlert(message,width,height,tboxWidth,imgPath);
		return value;		
	}
	
	/**
	 * Returns the instance's own map, not a copy, after the dialog has closed.
	 */
	public Map<String, String> getUserFolderPath_For_TestCases(){
		getFolderPath_For_TestCases();
		return response_Text;
		
	}
	
	private void getFolderPath_For_TestCases() 
	{
		Stage window = new Stage();
		window.initModality(Modality.APPLICATION_MODAL);
		window.setTitle("Folder Path");

		window.getIcons().add(getImage("/iaf/resources/logo.png"));

		window.setMinHeight(180);
		window.setMinWidth(400);

		Label keyNaming_Logic = new Label("Enter file path");
		
		TextField text = new TextField();
		text.setMinWidth(250);
		text.setPromptText("File Path");
		
		Button ALMFolderButton = new Button("ALM Folder Path");
		Button DefaultButton = new Button("Default Path");
		Button cancelButton= new Button("Cancel");
		
		HBox buttons = new HBox();
		buttons.setPadding(new Insets(10, 10, 10, 10));
		buttons.setSpacing(10);
		ALMFolderButton.setMinWidth(50);
		DefaultButton.setMinWidth(50);
		cancelButton.setMinWidth(30);
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.getChildren().addAll(ALMFolderButton,DefaultButton,cancelButton);

		HBox hbox = new HBox();

		hbox.getChildren().addAll(new Label(" "), new Label(" "),keyNaming_Logic,new Label(" : "),text);		
		hbox.setAlignment(Pos.BASELINE_LEFT);


		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(new Label(),hbox, new Label(), buttons);

		Scene scene= new Scene(vBox);
		window.setScene(scene);

		// An empty key with an empty value records a cancel, the same as the close request and the
		// Cancel button.
		window.addEventHandler(KeyEvent.KEY_RELEASED, e -> {
			if (e.getCode() == KeyCode.ESCAPE) {
				response_Text.put("","");
				window.close();
			}			
		});

		window.setOnCloseRequest(new EventHandler<WindowEvent>() {							
			@Override
			public void handle(WindowEvent we) {
				response_Text.put("","");
			}
		});
		
		// The ALM path must be non-blank. It is stored trimmed under the button's label, and value
		// is updated as a side effect.
		ALMFolderButton.setOnAction(e ->{
			value=text.getText();
			if(value==null || value.trim().isEmpty()) {
				InformationDialog dialog = new InformationDialog("Warning");
				dialog.showAlertAndWait("Please enter valid Folder Path","/iaf/resources/information1.png");
			}else {
				value = value.trim();
				response_Text.put(ALMFolderButton.getText(),value);
				window.close();
			}
		});
		
		// Enter on the focused ALM button repeats the click logic.
		ALMFolderButton.setOnKeyReleased(e ->{
			if(e.getCode() == KeyCode.ENTER){
				value=text.getText();
				if(value==null || value.trim().isEmpty()) {
					InformationDialog dialog = new InformationDialog("Warning");
					dialog.showAlertAndWait("Please enter valid Input value","/iaf/resources/information1.png");
				}else {
					value = value.trim();
					response_Text.put(ALMFolderButton.getText(),value);
					window.close();
				}
			}
		});
		
		// The default choice needs no typed text and stores an empty path under its own label.
		DefaultButton.setOnAction(e ->{
			response_Text.put(DefaultButton.getText(),"");
			window.close();
		});
		
		DefaultButton.setOnKeyReleased(e ->{
			if(e.getCode() == KeyCode.ENTER){
				response_Text.put(DefaultButton.getText(),"");
				window.close();
			}
		});
		
		// Cancel records the same empty entry as Escape.
		cancelButton.setOnAction(e ->{
			response_Text.put("","");
			window.close();
		});

		window.showAndWait();
	}
	
	
}
