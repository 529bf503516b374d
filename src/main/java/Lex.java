/**
 * Token categories carried by tokens, also reused as Lexer states.
 */
enum Lex { IND, WSP, SYM, COM, BLC, COD, KEY, NAM, OPR, BEG, END, ERR, NUM, CHR, STR, TXT, REG, REB, FLG }
