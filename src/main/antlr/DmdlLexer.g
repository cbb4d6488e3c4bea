// Lexer of the DMDL language, read by DmdlParser. The token numbers come from
// DmdlParserTokenTypes.txt, which must match DmdlParserTokenTypes.java.
header {
package edu.belvalin.csdl.parser;
}

class DmdlLexer extends Lexer;
options {
	importVocab = DmdlParser;
	exportVocab = DmdlLexer;
	k = 2;
	testLiterals = false;
	charVocabulary = '\u0000'..'\uFFFE';
}

EQUALS : '=' ;
LBRACE : '{' ;
RBRACE : '}' ;
COMMA : ',' ;
SEMICOLON : ';' ;
LBRACKET : '(' ;
RBRACKET : ')' ;
COLON : ':' ;
LSQBRACE : '[' ;
RSQBRACE : ']' ;
DOT : '.' ;

IDENT options { testLiterals = true; }
	: ('a'..'z' | 'A'..'Z' | '0'..'9' | '_')+
	;

// The quotes are kept: the parser strips them.
FILENAME : '"' (~('"' | '\n' | '\r'))* '"' ;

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
