package net.garrirel.worksheetrecognizer;

/**
 * What the text step of the recognizer (WorksheetRecognizer.doTextRecog) gives back. That step is
 * protected code that is not in the tree, and nothing visible reads the result, so it has no
 * members here.
 */
class TextRecognitionResult {
}
