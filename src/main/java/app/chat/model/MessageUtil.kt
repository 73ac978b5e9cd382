/*
 * Declares an empty class with no members or behavior.
 */
package app.chat.model

class MessageUtil
