package cl.pelnorex.imadmin.im;

import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * Representa una sesión entre usuarios obtenidas desde IM Admin
 */
public final class ImSession {

    /**
     * Identificador de la sesión.
     */
    private final StringProperty id = new SimpleStringProperty(this, "id");

    /**
     * Nombre de los integrantes de la conversación.
     */
    private final StringProperty memNames = new SimpleStringProperty(this, "memNames");

    /**
     * Cantidad de integrantes de la conversación.
     */
    private final IntegerProperty memCount = new SimpleIntegerProperty(this, "memCount");

    /**
     * Cantidad de archivos compartidos en la conversación.
     */
    private final IntegerProperty fileCount = new SimpleIntegerProperty(this, "fileCount");

    /**
     * Fecha y hora de creación de la conversación.
     */
    private final ObjectProperty<LocalDateTime> created = new SimpleObjectProperty<>(this, "created");

    /**
     * Constructor por defecto que inicializa propiedades del objeto {@link ImSession}.
     */
    public ImSession() {
        // Nothing.
    }

    /**
     * Constructor que inicializa el identificador de la sesión.
     * @param id Identificador de la sesión.
     */
    public ImSession(String id) {
        // Chains to the default constructor, then sets the id. The id has no setter and is the key
        // under which ImServerMonitor stores this session.
        this();
        this.id.set(id);
    }

    /**
     * Obtiene el identificador de la sesión.
     * @return Retorna el identificador de la sesión.
     */
    public final StringProperty getId() {
        // Returns the property itself so it can be observed or bound.
        return id;
    }

    /**
     * Obtiene los nombres de los integrantes de la conversación.
     * @return Retorna los nombres de los integrantes de la conversación.
     */
    public final StringProperty getMemNames() {
        return memNames;
    }

    /**
     * Define el nombre de los participantes de la conversación.
     * @param value Definir los nombres de los partipantes de la conversación.
     */
    public final void setMemNames(String value) {
        // The names arrive as one MEMNAMES string and are stored as given, without splitting.
        this.memNames.set(value);
    }

    /**
     * Define la cantidad de integrantes de la conversación.
     * @param value Cantidad de integrantes de la conversación.
     */
    public final void setMemCount(int value) {
        // This is the member count reported by the server. It is not derived from memNames.
        this.memCount.set(value);
    }

    /**
     * Obtiene la cantidad de archivos compartidos en la conversación entre usuarios.
     * @return Retorna la cantidad de archivos compartidos en la conversación entre usuarios.
     */
    public final IntegerProperty getFileCount() {
        return fileCount;
    }

    /**
     * Define la cantidad de archivos compartidos en la conversación entre usuarios.
     * @param value Cantidad de archivos compartidos en la conversación.
     */
    public final void setFileCount(int value) {
        // This is the FILECOUNT reported by the server. It is not counted from the ImFile entries
        // held by the monitor.
        this.fileCount.set(value);
    }

    /**
     * Obtiene la fecha y hora de creación de la conversación.
     * @return Retorna la fecha y hora de creación de la conversación.
     */
    public final ObjectProperty<LocalDateTime> getCreated() {
        return created;
    }

    /**
     * Define la fecha y hora de creación de la conversación.
     * @param value Fecha y hora de creación de la conversación.
     */
    public final void setCreated(LocalDateTime value) {
        // This is the parsed STARTDATE. It is overwritten on every update.
        this.created.set(value);
    }

}
