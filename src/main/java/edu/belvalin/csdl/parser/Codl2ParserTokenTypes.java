/*
 * Gives each token kind its integer type; every value equals the index of its name in
 * Codl2Parser._tokenNames.
 */
package edu.belvalin.csdl.parser;

public interface Codl2ParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LITERAL_define = 4;
	int LBRACKET = 5;
	int IDENT = 6;
	int COMMA = 7;
	int EQUALS = 8;
	int RBRACKET = 9;
	int SEMICOLON = 10;
	int LITERAL_instantiate = 11;
	int LITERAL_connect = 12;
	int LITERAL_observe = 13;
	int DOT = 14;
	int WHITESPACE = 15;
	int WARNING = 16;
	int CPPCOMMENT1 = 17;
	int CPPCOMMENT2 = 18;
	int COLON = 19;
}
