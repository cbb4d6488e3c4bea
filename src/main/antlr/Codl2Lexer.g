// Lexer of the CODL2 language, read by Codl2Parser. The token numbers come from
// Codl2ParserTokenTypes.txt, which must match Codl2ParserTokenTypes.java.
header {
package edu.belvalin.csdl.parser;
}

class Codl2Lexer extends Lexer;
options {
	importVocab = Codl2Parser;
	exportVocab = Codl2Lexer;
	k = 2;
	testLiterals = false;
	charVocabulary = '\u0000'..'\uFFFE';
}

LBRACKET : '(' ;
RBRACKET : ')' ;
COMMA : ',' ;
EQUALS : '=' ;
SEMICOLON : ';' ;
DOT : '.' ;
COLON : ':' ;

IDENT options { testLiterals = true; }
	: ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')+
	;

WHITESPACE
	: ( ' ' | '\t' | '\f' | '\r' | '\n' { newline(); } )
		{ $setType(Token.SKIP); }
	;

CPPCOMMENT1 : "//" (~('\n' | '\r'))* { $setType(Token.SKIP); } ;

CPPCOMMENT2
	: "/*"
		( options { generateAmbigWarnings = false; }
		: { LA(2) != '/' }? '*'
		| '\n' { newline(); }
		| ~('*' | '\n')
		)*
		"*/" { $setType(Token.SKIP); }
	;
