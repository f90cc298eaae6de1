/*
 * Splits a lesson sentence into tokens with a character-class state machine. Plain words end at a
 * space or at , . ! ?. Text in {braces} becomes a KeyWord token, and text in [square brackets]
 * becomes one SimpleWord token; both may contain delimiters. input, pos, lastChar and current are
 * fields shared by tokenize and nextCharClass, so one instance must not tokenize two inputs at the
 * same time; tokenize resets them at the start of each call.
 */
package com.braladex.polyglotarticles.engine;

import java.util.ArrayList;

public class LessonLexer {
    public enum TokenType{
        SimpleWord,
        KeyWord
    }

    public class Token{
        public String text;
        public TokenType type;

        Token(String text, TokenType type){
            this.text = text;
            this.type = type;
        }
    }


    private String input;
    private int pos = 0;
    /**
     * Holds the character just read; it is not updated when End is returned.
     */
    private char lastChar;

    enum CharClass{
        Symbol,
        OpenBrace,
        CloseBrace,
        Delimiter,
        OpenSquareBrace,
        CloseSquareBrace,
        End

    }

    enum LexState{
        S_0,
        S_keywordStart,
        S_keyword,
        S_compoundWordStart,
        S_compoundWord,
        S_word
    }

    /**
     * By the time this runs, pos is already past the offending character, so a bad '}' at index 3
     * reports pos=4.
     */
    private void reportError() throws Exception{
        throw new Exception("Неверное предложение: "+ input +" pos="+pos);
    }

    /**
     * Reading a character moves pos forward; End is returned once pos reaches the length, without
     * moving it.
     */
    private CharClass nextCharClass(){
        if(pos >= input.length())
            return CharClass.End;

        lastChar = input.charAt(pos++);
        switch (lastChar) {
            case '{':
                return CharClass.OpenBrace;

            case '}':
                return CharClass.CloseBrace;

            case '[':
                return CharClass.OpenSquareBrace;

            case ']':
                return CharClass.CloseSquareBrace;

            case ' ':
            case ',':
            case '.':
            case '!':
            case '?':
                return CharClass.Delimiter;

            default:
                return CharClass.Symbol;

        }
    }

    private StringBuilder current;

    /**
     * "I {am} [ice cream]." yields SimpleWord "I", KeyWord "am" and SimpleWord "ice cream"; the
     * final '.' is skipped in S_0 and End then stops the loop. Empty braces, unclosed braces, or a
     * brace directly after a word character throw.
     */
    public ArrayList<Token> tokenize(String input) throws Exception {
        this.input = input;

        pos = 0;
        LexState state = LexState.S_0;
        current = new StringBuilder();
        ArrayList<Token> list = new ArrayList<Token>();
        do{
            CharClass charClass = nextCharClass();
            switch (state){
                case S_0:
                    // Delimiters and End have no case here, so runs of delimiters between tokens
                    // are skipped and nothing is emitted.
                    switch (charClass){
                        case Symbol:
                            current.append(lastChar);
                            state = LexState.S_word;
                            break;

                        case OpenBrace:
                            state = LexState.S_keywordStart;
                            break;

                        case CloseBrace:
                        case CloseSquareBrace:
                            reportError();
                            break;

                        case OpenSquareBrace:
                            state = LexState.S_compoundWordStart;
                            break;
                    }
                    break;

                case S_word:
                    switch (charClass){
                        case Symbol:
                            current.append(lastChar);
                            break;

                        // End is handled like a delimiter so that the last word of the input is
                        // still emitted.
                        case End:
                        case Delimiter:
                            state = LexState.S_0;
                            list.add(new Token(current.toString(), TokenType.SimpleWord));
                            current = new StringBuilder();
                            break;

                        case OpenBrace:
                        case CloseBrace:
                        case OpenSquareBrace:
                        case CloseSquareBrace:
                            reportError();
                            break;
                    }
                    break;

                case S_keyword:
                    switch (charClass){
                        case Symbol:
                        // Inside braces, delimiters are kept, so "{a b }" gives the key word "a b
                        // " with its trailing space.
                        case Delimiter:
                            current.append(lastChar);
                            break;

                        case CloseBrace:
                            state = LexState.S_0;
                            list.add(new Token(current.toString(), TokenType.KeyWord));
                            current = new StringBuilder();
                            break;

                        case OpenBrace:
                        case OpenSquareBrace:
                        case CloseSquareBrace:
                        case End:
                            reportError();
                            break;
                    }
                    break;

                case S_keywordStart:
                    // Delimiters have no case here, so spaces right after '{' are dropped, and a
                    // key word must start with a symbol character.
                    switch (charClass){
                        case Symbol:
                            current.append(lastChar);
                            state = LexState.S_keyword;
                            break;

                        case OpenBrace:
                        case OpenSquareBrace:
                        case CloseBrace:
                        case CloseSquareBrace:
                        case End:
                            reportError();
                            break;
                    }
                    break;

                case S_compoundWord:
                    switch (charClass){
                        case Symbol:
                        case Delimiter:
                            current.append(lastChar);
                            break;

                        case CloseSquareBrace:
                            state = LexState.S_0;
                            list.add(new Token(current.toString(), TokenType.SimpleWord));
                            current = new StringBuilder();
                            break;

                        case OpenBrace:
                        case OpenSquareBrace:
                        case CloseBrace:
                        case End:
                            reportError();
                            break;
                    }
                    break;

                case S_compoundWordStart:
                    // Like S_keywordStart, leading delimiters after '[' are dropped and the first
                    // kept character must be a symbol.
                    switch (charClass){
                        case Symbol:
                            current.append(lastChar);
                            state = LexState.S_compoundWord;
                            break;

                        case OpenBrace:
                        case OpenSquareBrace:
                        case CloseBrace:
                        case CloseSquareBrace:
                        case End:
                            reportError();
                            break;
                    }
                    break;

                default:
                    throw new Exception("Неизвестное состояние");
            }

            // The exit test comes after the switch so that S_word can emit its last word on End
            // first.
            if(charClass == CharClass.End)
                break;
        }while (true);

        return list;
    }

    /**
     * Keeps only SimpleWord tokens, compound words included, in input order; for the example above
     * it returns "I" and "ice cream".
     */
    public ArrayList<String> simpleWords(String input) throws Exception{
        ArrayList<Token> list = tokenize(input);
        ArrayList<String> res = new ArrayList<>();
        for(Token t : list){
            if(t.type.equals(TokenType.SimpleWord))
                res.add(t.text);
        }

        return res;
    }

}
