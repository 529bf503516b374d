/**
 * Heading kinds that a Block pairs with its closing value.
 */
enum Head { ANONYM, CONSTANTS, CLASS, SELECTION, CASE }
