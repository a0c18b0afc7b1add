package cl.pelnorex.imadmin.im;

/**
 * Excepción de IM Server.
 */
public final class ImException extends RuntimeException {

    /**
     * This is unchecked, so command failures reach callers without throws clauses. The fixed
     * serial version keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor por defecto.
     */
    public ImException() {
        super();
    }

    /**
     * Constructor con mensaje de error.
     * @param message Mensaje de error.
     */
    public ImException(String message) {
        super(message);
    }

    /**
     * Constructor con mensaje de error y causa.
     * @param message Mensaje de error.
     * @param cause Causa de la excepción.
     */
    public ImException(String message, Throwable cause) {
        super(message, cause);
    }

}
