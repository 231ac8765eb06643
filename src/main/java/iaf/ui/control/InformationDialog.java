/*
 * Shows modal message windows with a single Ok button, plus a variant that asks whether to rename
 * or override and records the answer in static UserProperties fields. The public showAlertAndWait
 * overloads fill in the 350 by 150 default minimum size and a null image, then reach showAlert.
 * showAlert builds the window and blocks in showAndWait until Ok, Enter on Ok, or Escape closes
 * it. showAlertAndWait_ForExists and showAlertAndWait_exists reach showAlert_Exists in the same
 * way. Nothing is returned; the only result is what showAlert_Exists writes into UserProperties.
 */
package iaf.ui.control;

import com.brivevik.frameworks.keyword_driven.utils.UserProperties;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

public class InformationDialog 
{
	/**
	 * Classpath resource for the title-bar icon of both dialog variants.
	 */
	private String titleImgPath = "/iaf/resources/logo.png";
	private String title;
	
	public InformationDialog()
	{
		title = "Information Dialog";
	}

	/**
	 * A null or blank title falls back to the default; any other title is trimmed.
	 */
	public InformationDialog(String title) // passing a title for the window
	{
		if (title != null && !title.trim().isEmpty()) 
		{
			this.title = title.trim();
		} else 
		{
			this.title = "Information Dialog";
		}
		
	}
	
	/**
	 * Resolves imgPath on the classpath relative to this class and closes the stream after the
	 * Image is built; a failure on that close is rethrown unchecked.
	 */
	private Image getImage(String imgPath)
	{
		try (InputStream in = getClass().getResourceAsStream(imgPath))
		{
			return new Image(in);
		} catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Builds and shows the Ok-only dialog. Every way of closing it has the same effect, because
	 * nothing records which route was taken.
	 */
	private void showAlert(String message, int width, int height, String imgPath) throws IntrusionException, ValidationException
	{
		Stage window = new Stage();
		
		window.getIcons().add(getImage(titleImgPath));
		window.setTitle(title);
		window.setResizable(false);
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(height);
		window.setMinWidth(width);		
		
		Label msg = new Label(message);
		msg.setLineSpacing(9);
		msg.setWrapText(true);
		msg.setAlignment(Pos.TOP_LEFT);
		msg.setTextAlignment(TextAlignment.LEFT);
		
		Button ok = new Button("Ok"); // OK
		ok.setPrefHeight(30);
		ok.setPrefWidth(80);
		ok.setTextAlignment(TextAlignment.CENTER);
		
		HBox hboxOK = new HBox();
		hboxOK.setAlignment(Pos.BOTTOM_CENTER);
		hboxOK.getChildren().addAll(ok);		
		
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.setSpacing(30);
        vBox.getChildren().addAll(msg, hboxOK);

        Label imgIcon = new Label();
        imgIcon.setWrapText(true);
        imgIcon.setAlignment(Pos.CENTER_LEFT);
        // The side image is used only for a non-blank path containing a slash or backslash, so a
        // bare file name shows no image.
        if ((imgPath != null && !imgPath.trim().isEmpty()) && 
        	(imgPath.trim().contains("\\") || imgPath.trim().contains("/"))) 
        {
        	imgIcon.setGraphic(new ImageView(getImage(imgPath)));
        }        
        
        HBox hboxBase = new HBox();
        hboxBase.setAlignment(Pos.CENTER);
        hboxBase.setSpacing(10);
        hboxBase.getChildren().addAll(imgIcon, vBox);
        
        Scene scene = new Scene(hboxBase);
        
        window.setScene(scene);
        
        ok.setOnAction(event -> 
		{
		    window.close();
		});
        
        // Enter on the focused Ok button closes the window the same way a click does.
        ok.setOnKeyReleased(event -> 
        {
  	  		if (event.getCode() == KeyCode.ENTER) 
  	  		{
  	  			window.close();
  	  		}		        	  	 
  	  	});
        
        // Escape closes the window from any focused control.
        window.addEventHandler(KeyEvent.KEY_RELEASED, event -> 
        {
        	if (event.getCode() == KeyCode.ESCAPE) 
        	{
        		window.close();
        	}
        });
		window.showAndWait();
	}
	//This show alert method is used for the actions which require previous file or folder name already exists in the same folder
	private void showAlert_Exists(String message, int width, int height, String imgPath) {
		// Uses the same layout as showAlert but with Rename and Override buttons. The choice is
		// written to UserProperties.buttonClicked rather than returned, so callers read it there
		// after this method returns.
		Stage window = new Stage();

		window.getIcons().add(getImage(titleImgPath));
		window.setTitle(title);
		window.setResizable(false);
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinHeight(height);
		window.setMinWidth(width);		

		Label msg = new Label(message);
		msg.setLineSpacing(9);
		msg.setWrapText(true);
		msg.setAlignment(Pos.TOP_LEFT);
		msg.setTextAlignment(TextAlignment.LEFT);
		Button rename = new Button("Rename");
		rename.setPrefHeight(30);
		rename.setPrefWidth(80);
		rename.setTextAlignment(TextAlignment.CENTER);

		Button override = new Button("Override");
		override.setPrefHeight(30);
		override.setPrefWidth(80);
		override.setTextAlignment(TextAlignment.CENTER);

		HBox hboxOK = new HBox();
		hboxOK.setAlignment(Pos.BOTTOM_CENTER);
		// The blank label is the only gap between the two buttons, since this box sets no spacing.
		hboxOK.getChildren().addAll(rename,new Label("  "), override); 

		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER_LEFT);
		vBox.setSpacing(30);
		vBox.getChildren().addAll(msg, hboxOK);

		Label imgIcon = new Label();
		imgIcon.setWrapText(true);
		imgIcon.setAlignment(Pos.CENTER_LEFT);
		if ((imgPath != null && !imgPath.trim().isEmpty()) && 
				(imgPath.trim().contains("\\") || imgPath.trim().contains("/"))) 
		{
			imgIcon.setGraphic(new ImageView(getImage(imgPath)));
		}        

		HBox hboxBase = new HBox();
		hboxBase.setAlignment(Pos.CENTER);
		hboxBase.setSpacing(10);
		hboxBase.getChildren().addAll(imgIcon, vBox);

		Scene scene = new Scene(hboxBase);

		window.setScene(scene);

		// The stored strings differ in case: "rename" is lower case and "Override" is capitalised,
		// so readers must compare against these exact values.
		rename.setOnAction(event -> 
		{
			UserProperties.buttonClicked= "rename";
			window.close();
		});

		rename.setOnKeyReleased(event -> 
		{
			if (event.getCode() == KeyCode.ENTER) 
			{
				UserProperties.buttonClicked= "rename";
				window.close();
			}		        	  	 
		});

		override.setOnAction(event -> 
		{
			UserProperties.buttonClicked= "Override";
			window.close();
		});

		override.setOnKeyReleased(event -> 
		{
			if (event.getCode() == KeyCode.ENTER) 
			{
				UserProperties.buttonClicked= "Override";
				window.close();
			}		        	  	 
		});

		// In JavaFX this fires only for an external close request, such as the title-bar close
		// button. It does not fire for the window.close() calls made by the buttons or Escape, so
		// only that route sets both flags.
		window.setOnCloseRequest(new EventHandler<WindowEvent>() {

			@Override
			public void handle(WindowEvent we) {
				UserProperties.cancelButtonPressed = true;
				UserProperties.windowClosed=true;

			}

		});

		// Escape closes the window without setting buttonClicked or either flag, so those keep
		// whatever values they held before.
		window.addEventHandler(KeyEvent.KEY_RELEASED, event -> 
		{
			if (event.getCode() == KeyCode.ESCAPE) 
			{
				window.close();
			}
		});
		window.showAndWait();

	}
	
	public void showAlertAndWait(String message)
	{
		showAlertAndWait(message, null);
	}
	
	public void showAlertAndWait(String message, int width, int height)
	{
		showAlertAndWait(message, width, height, null);
	}
	
	/**
	 * Applies the default 350 by 150 minimum size.
	 */
	public void showAlertAndWait(String message, String imgPath)
	{
		showAlertAndWait(message, 350, 150, imgPath);
	}
	//This show alert method is used for the actions which require previous file or folder name already exists in the same directory
	public void showAlertAndWait_ForExists(String message, String imgPath) {

		showAlertAndWait_exists(message, 350, 150, imgPath);

	}
	/**
	 * Same as the _ForExists form but with an explicit minimum width and height.
	 */
	public void showAlertAndWait_exists(String message, int width, int height, String imgPath) {

		showAlert_Exists(message, width, height, imgPath);

	}
	
	/**
	 * Any IntrusionException or ValidationException is printed and swallowed, so callers never see
	 * it and the method simply returns.
	 */
	public void showAlertAndWait(String message, int width, int height, String imgPath)
	{
		try {
			showAlert(message, width, height, imgPath);
		} catch (IntrusionException | ValidationException e) {
			e.printStackTrace();
		}
	}

}
