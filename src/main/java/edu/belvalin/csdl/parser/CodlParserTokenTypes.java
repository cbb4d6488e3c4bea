/*
 * Gives each token kind named in CodlParser its integer type; every constant equals the position
 * of its name in CodlParser._tokenNames.
 */
package edu.belvalin.csdl.parser;

public interface CodlParserTokenTypes
{
    int EOF = 1;
    int NULL_TREE_LOOKAHEAD = 3;
    int IDENT = 4;
    int COMMA = 5;
    int SEMICOLON = 6;
    int LBRACKET = 7;
    int EQUALS = 8;
    int RBRACKET = 9;
    int LITERAL_Initial = 10;
    int LITERAL_configuration = 11;
    int COLON = 12;
    int LITERAL_connect = 13;
    int DOT = 14;
    int LITERAL_observe = 15;
    int WHITESPACE = 16;
    int CPPCOMMENT = 17;
}
