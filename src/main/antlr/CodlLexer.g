// Lexer of the CODL language, read by CodlParser. The token numbers come from
// CodlParserTokenTypes.txt, which must match CodlParserTokenTypes.java.
header {
package edu.belvalin.csdl.parser;
}

class CodlLexer extends Lexer;
options {
	importVocab = CodlParser;
	exportVocab = CodlLexer;
	k = 2;
	testLiterals = false;
	charVocabulary = '\u0000'..'\uFFFE';
}

COMMA : ',' ;
SEMICOLON : ';' ;
LBRACKET : '[' ;
EQUALS : '=' ;
RBRACKET : ']' ;
COLON : ':' ;
DOT : '.' ;

IDENT options { testLiterals = true; }
	: ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')+
	;

WHITESPACE
	: ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )
		{ $setType(Token.SKIP); }
	;

CPPCOMMENT : "//" (~('\n' | '\r'))* { $setType(Token.SKIP); } ;
