/*
 * A recognition error that carries its own message and the offending token. getErrorMessage
 * returns the bare text, and getMessage appends the token's text and position.
 */
package edu.belvalin.csdl.parser;

import antlr.RecognitionException;
import antlr.Token;

public class SemanticException extends RecognitionException {
	
	private Token  _token;
	private String _message;
	
	SemanticException(String msg, Token token) {
		_message = msg;
		_token = token;
	}

	public String getErrorMessage() {
		return _message;
	}
	
	public String getMessage() {
		return _message + " [Token:" + _token.getText() + " -- line " + _token.getLine() + ":" + _token.getColumn() + "]";
	}
}
