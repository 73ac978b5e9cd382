package app.chat.model

/**
 * Marker interface.
 */
interface ChatMarker
