package cl.pelnorex.imadmin.im;

import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Representa un archivo compartido entre usuarios vía IM Server. Se registra para el administrador.
 */
public final class ImFile {

    /**
     * Identificador del archivo. Permite referirse individualmente al archivo.
     */
    private final StringProperty id = new SimpleStringProperty(this, "id");

    /**
     * Identificador de la sesión donde está el archivo.
     */
    private final StringProperty sessionId = new SimpleStringProperty(this, "sessionId");

    /**
     * Nomnre del archivo.
     */
    private final StringProperty fileName = new SimpleStringProperty(this, "fileName");

    /**
     * Tamaño en bytes del archivo.
     */
    private final IntegerProperty fileSize = new SimpleIntegerProperty(this, "fileSize");

    /**
     * Fecha y hora de registro del archivo
     */
    private final ObjectProperty<LocalDateTime> created = new SimpleObjectProperty<>(this, "created");

    /**
     * Constructor por defecto para inicializar propiedades.
     */
    public ImFile() {
        // Nothing.
    }

    /**
     * Constructor que inicializa el identificador del archivo.
     * @param id Identificador del archivo.
     */
    public ImFile(String id) {
        // Chains to the default constructor so all properties exist before the id is set. The id
        // has no setter and matches the key under which ImServerMonitor stores this file.
        this();
        this.id.set(id);
    }

    /**
     * Obtiene el identificador del archivo.
     * @return Retorna identificador del archivo.
     */
    public final StringProperty getId() {
        // Returns the property itself so callers can observe or bind it. Changing it would no
        // longer match the map key used by ImServerMonitor.
        return id;
    }

    /**
     * Obtiene el identificador de la sesión donde está el archivo.
     * @return Retorna identificador de la sesión donde está el archivo
     */
    public final StringProperty getSessionId() {
        return sessionId;
    }

    /**
     * Define el identificador de la sesión donde está el archivo.
     * @param value Identificador de la sesión donde está el archivo.
     */
    public final void setSessionId(String value) {
        // This is the raw SESSIONID from the server. It is not checked against any known
        // ImSession.
        this.sessionId.set(value);
    }

    /**
     * Obtiene el nombre del archivo.
     * @return Retorna el nombre del archivo.
     */
    public final StringProperty getFileName() {
        return fileName;
    }

    /**
     * Define el nombre del archivo.
     * @param value Nombre del archivo.
     */
    public final void setFileName(String value) {
        this.fileName.set(value);
    }

    /**
     * Obtiene el tamaño en bytes del archivo.
     * @return Retorna tamaño en bytes del archivo.
     */
    public final IntegerProperty getFileSize() {
        // The size is an int read with getInteger, so it can hold at most Integer.MAX_VALUE bytes.
        return fileSize;
    }

    /**
     * Define el tamaño en bytes del archivo.
     * @param value del archivo.
     */
    public final void setFileSize(int value) {
        this.fileSize.set(value);
    }

    /**
     * Obtiene la fecha de registro del archivo.
     * @return Retorna la fecha de registro del archivo.
     */
    public final ObjectProperty<LocalDateTime> getCreated() {
        return created;
    }

    /**
     * Define la fecha de registro del archivo.
     * @param value Fecha de registro del archivo.
     */
    public final void setCreated(LocalDateTime value) {
        // This is the parsed STARTDATE. It is replaced on every update from the server.
        this.created.set(value);
    }
}
