// Lexer of the CSDL language, read by CsdlParser. The token numbers come from
// CsdlParserTokenTypes.txt, which must match CsdlParserTokenTypes.java.
header {
package edu.belvalin.csdl.parser;
}

class CsdlLexer extends Lexer;
options {
	importVocab = CsdlParser;
	exportVocab = CsdlLexer;
	k = 2;
	testLiterals = false;
	charVocabulary = '\u0000'..'\uFFFE';
}

LBRACE : '{' ;
RBRACE : '}' ;
COLON : ':' ;
LBRACKET : '[' ;
RBRACKET : ']' ;
COMMA : ',' ;
DOT : '.' ;
SEMICOLON : ';' ;
EQUALS : '=' ;

// A lone '_' is the wildcard.
IDENT options { testLiterals = true; }
	: ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')+
		{ if ($getText.equals("_")) $setType(UNDERSCORE); }
	;

// The quotes are kept: the parser strips them.
FILENAME : '"' (~('"' | '\n' | '\r'))* '"' ;

WHITESPACE
	: ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )
		{ $setType(Token.SKIP); }
	;

CPPCOMMENT : "//" (~('\n' | '\r'))* { $setType(Token.SKIP); } ;
