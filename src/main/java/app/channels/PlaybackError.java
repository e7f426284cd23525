/*
 * Failure categories shown to the user, each carrying a fixed Spanish message;
 * PlayerListener.onPlayerError picks one per player error and passes it to handlePlaybackFailure.
 */
package app.channels;

public enum PlaybackError {
    GONE("El canal ya no existe (error 404)."),
    DENIED("Acceso denegado (401/403): puede estar bloqueado por país o requerir suscripción."),
    SERVER("El servidor del canal devolvió un error."),
    TIMEOUT("El canal no respondió a tiempo."),
    NETWORK("No se pudo conectar con el servidor del canal."),
    FORMAT("Formato de video no compatible."),
    OTHER("Error de reproducción.");

    public final String message;

    PlaybackError(String message) {
        this.message = message;
    }
}
