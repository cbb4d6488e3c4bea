/*
 * Integer codes for the grammar's token types, held as constants: keywords carry a LITERAL_
 * prefix, and punctuation and other lexical classes are named directly.
 */
package edu.belvalin.csdl.parser;

/**
 * A class that implements this interface can use the constants unqualified; every code here is
 * distinct, and no constant has the value 2.
 */
public interface DmdlParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LITERAL_porttype = 4;
	int IDENT = 5;
	int EQUALS = 6;
	int LBRACE = 7;
	int COMMA = 8;
	int RBRACE = 9;
	int SEMICOLON = 10;
	int LITERAL_insert = 11;
	int FILENAME = 12;
	int LBRACKET = 13;
	int RBRACKET = 14;
	int LITERAL_input = 15;
	int LITERAL_output = 16;
	int LITERAL_variables = 17;
	int COLON = 18;
	int LITERAL_in = 19;
	int LSQBRACE = 20;
	int RSQBRACE = 21;
	int LITERAL_events = 22;
	int LITERAL_spontaneous = 23;
	int LITERAL_actions = 24;
	int LITERAL_rule = 25;
	int LITERAL_require = 26;
	int LITERAL_or = 27;
	int LITERAL_and = 28;
	int LITERAL_true = 29;
	int LITERAL_not = 30;
	int LITERAL_when = 31;
	int DOT = 32;
	int LITERAL_effect = 33;
	int LITERAL_safe = 34;
	int WHITESPACE = 35;
	int WARNING = 36;
	int CPPCOMMENT1 = 37;
	int CPPCOMMENT2 = 38;
}
