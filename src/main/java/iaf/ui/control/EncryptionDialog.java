package iaf.ui.control;

import com.brivevik.frameworks.keyword_driven.utils.EncryptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Modal dialog that encrypts a password for the properties files. The user types the text, and
 * Encrypt (or Enter) shows "encrypted:" followed by the encrypted value, ready to be copied into a
 * password key (for example JiraTM4J.password). Copy puts it on the clipboard.
 */
public class EncryptionDialog {
	private static Logger logger = LogManager.getLogger(EncryptionDialog.class);

	/** The prefix that marks an encrypted value in the properties files. */
	private static final String ENCRYPTED_PREFIX = "encrypted:";

	private String titleImgPath = "/iaf/resources/logo.png";
	private String title;

	public EncryptionDialog() {
		title = "Encrypt Password";
	}

	private Image getImage(String imgPath) {
		try (InputStream in = getClass().getResourceAsStream(imgPath)) {
			return new Image(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Shows the dialog and blocks until it is closed.
	 */
	public void showAlertAndWait() {
		logger.traceEntry();
		Stage window = new Stage();
		window.getIcons().add(getImage(titleImgPath));
		window.setTitle(title);
		window.setResizable(false);
		window.initModality(Modality.APPLICATION_MODAL);
		window.setMinWidth(550);
		window.setMinHeight(180);

		Label inputLabel = new Label("Text to encrypt");
		PasswordField input = new PasswordField();
		input.setPromptText("Enter the password");
		input.setMinWidth(380);

		Label outputLabel = new Label("Encrypted value");
		TextField output = new TextField();
		// Read only, but selectable so the value can be copied by hand too.
		output.setEditable(false);
		output.setMinWidth(380);

		GridPane grid = new GridPane();
		grid.setHgap(10);
		grid.setVgap(15);
		grid.add(inputLabel, 0, 0);
		grid.add(input, 1, 0);
		grid.add(outputLabel, 0, 1);
		grid.add(output, 1, 1);

		Button encrypt = new Button("Encrypt");
		encrypt.setPrefHeight(30);
		encrypt.setPrefWidth(80);
		Button copy = new Button("Copy");
		copy.setPrefHeight(30);
		copy.setPrefWidth(80);
		copy.setDisable(true);
		Button close = new Button("Close");
		close.setPrefHeight(30);
		close.setPrefWidth(80);

		HBox buttons = new HBox();
		buttons.setAlignment(Pos.BOTTOM_CENTER);
		buttons.setSpacing(10);
		buttons.getChildren().addAll(encrypt, copy, close);

		VBox vBox = new VBox();
		vBox.setAlignment(Pos.CENTER_LEFT);
		vBox.setSpacing(25);
		vBox.setPadding(new Insets(20));
		vBox.getChildren().addAll(grid, buttons);

		Scene scene = new Scene(vBox);
		window.setScene(scene);

		// Encrypt, Enter in the field and Enter on the button all do the same. Blank input shows
		// a warning and keeps the dialog open.
		Runnable doEncrypt = () -> {
			String text = input.getText();
			if (text == null || text.isEmpty()) {
				new InformationDialog("Warning").showAlertAndWait("Please enter the text to encrypt",
						"/iaf/resources/information1.png");
				return;
			}
			try {
				output.setText(ENCRYPTED_PREFIX + EncryptionUtil.encrypt(text));
				output.requestFocus();
				output.selectAll();
				copy.setDisable(false);
			} catch (Exception e) {
				logger.error("Exception occured while encrypting the text: " + e.getMessage());
				new InformationDialog("Warning").showAlertAndWait("Unable to encrypt the text: " + e.getMessage(),
						"/iaf/resources/information1.png");
			}
		};
		encrypt.setOnAction(event -> doEncrypt.run());
		input.setOnAction(event -> doEncrypt.run());
		encrypt.setOnKeyReleased(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				doEncrypt.run();
			}
		});

		copy.setOnAction(event -> {
			ClipboardContent content = new ClipboardContent();
			content.putString(output.getText());
			Clipboard.getSystemClipboard().setContent(content);
			logger.info("Encrypted value copied to the clipboard");
		});

		close.setOnAction(event -> window.close());

		// Registered on the stage, so Escape closes the dialog whichever control has focus.
		window.addEventHandler(KeyEvent.KEY_RELEASED, event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				window.close();
			}
		});
		window.showAndWait();
		logger.traceExit();
	}
}
