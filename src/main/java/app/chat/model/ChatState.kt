/*
 * Four chat screen states: empty, done, error and loading.
 */
package app.chat.model

/**
 * Each state is a class, not an object, so each instance is distinct; test with `is`, not
 * equality.
 */
sealed class ChatState {
    class EmptyState : ChatState()
    class DoneState : ChatState()
    class ErrorState : ChatState()
    class LoadingState : ChatState()
}
