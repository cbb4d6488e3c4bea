/*
 * Token numbers used by CsdlParser when matching input; each value is also the index of that
 * token's display name in CsdlParser._tokenNames. Number 9, the "domain2" keyword, has no constant
 * here, so the parser matches it by its number.
 */
package edu.belvalin.csdl.parser;

public interface CsdlParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int IDENT = 4;
	int LBRACE = 5;
	int LITERAL_library = 6;
	int COLON = 7;
	int LITERAL_domain = 8;
	int RBRACE = 10;
	int LITERAL_insert = 11;
	int FILENAME = 12;
	int LITERAL_reconfigurations = 13;
	int LBRACKET = 14;
	int COMMA = 15;
	int RBRACKET = 16;
	int DOT = 17;
	int LITERAL_Port = 18;
	int LITERAL_require = 19;
	int LITERAL_or = 20;
	int LITERAL_and = 21;
	int LITERAL_not = 22;
	int LITERAL_active = 23;
	int LITERAL_connection = 24;
	int LITERAL_true = 25;
	int LITERAL_effects = 26;
	int LITERAL_activate = 27;
	int LITERAL_deactivate = 28;
	int LITERAL_connect = 29;
	int LITERAL_disconnect = 30;
	int LITERAL_observe = 31;
	int LITERAL_unobserve = 32;
	int UNDERSCORE = 33;
	int WHITESPACE = 34;
	int CPPCOMMENT = 35;
	int SEMICOLON = 36;
	int EQUALS = 37;
}
