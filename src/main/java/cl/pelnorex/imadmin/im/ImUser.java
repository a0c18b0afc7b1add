package cl.pelnorex.imadmin.im;

import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.image.ImageView;

/**
 * Representa un usuario conectado al IM Admin.
 */
public final class ImUser {

    /**
     * Icono a mostrar según el estado del usuario.
     */
    private final ObjectProperty<ImageView> icon = new SimpleObjectProperty<>(this, "icon");

    /**
     * Identificador del servicio.
     */
    private final StringProperty id = new SimpleStringProperty(this, "id");

    /**
     * Nombre de usuario.
     */
    private final StringProperty userName = new SimpleStringProperty(this, "userName");

    /**
     * Identificador del usuario.
     */
    private final IntegerProperty userCode = new SimpleIntegerProperty(this, "userCode");

    /**
     * Terminal del usuario.
     */
    private final StringProperty terminal = new SimpleStringProperty(this, "terminal");

    /**
     * Host del usuario.
     */
    private final StringProperty hostName = new SimpleStringProperty(this, "hostName");

    /**
     * Nombre completo del usuario.
     */
    private final StringProperty fullName = new SimpleStringProperty(this, "fullName");

    /**
     * Estado del servicio del usuario.
     */
    private final ObjectProperty<ImUserState> userState = new SimpleObjectProperty<>(this, "userState");

    /**
     * Fecha y hora de creación del servicio.
     */
    private final ObjectProperty<LocalDateTime> created = new SimpleObjectProperty<>(this, "created");

    /**
     * Constructor por defecto para inicializar propiedades.
     */
    public ImUser() {
        // Nothing.
    }

    /**
     * Constructor que inicializa el identificador del usuario.
     * @param id Identificador del usuario.
     */
    public ImUser(String id) {
        // Chains to the default constructor, then sets the id. The id has no setter and is the key
        // under which ImServerMonitor stores this user.
        this();
        this.id.set(id);
    }

    /**
     * Obtiene el icono a mostrar según el estado del usuario.
     * @return Retorna icono a mostrar según el estado del usuario.
     */
    public final ObjectProperty<ImageView> getIcon() {
        // The icon follows userState and is only updated by setUserState. Setting the icon
        // directly leaves it out of step with the state.
        return icon;
    }

    /**
     * Obtiene el identificador del servicio.
     * @return Retorna el identificador del servicio.
     */
    public final StringProperty getId() {
        return id;
    }

    /**
     * Obtiene el nombre de usuario.
     * @return Retorna el nombre de usuario.
     */
    public final StringProperty getUserName() {
        return userName;
    }

    /**
     * Define el nombre de usuario.
     * @param value Nombre de usuario.
     */
    public final void setUserName(String value) {
        this.userName.set(value);
    }

    /**
     * Obtiene el identificador del usuario.
     * @return Retorna el identificador del usuario.
     */
    public final IntegerProperty getUserCode() {
        // This is the USERCODE value as sent by the server.
        return userCode;
    }

    /**
     * Define el identificador del usuario.
     * @param value Identificador del usuario.
     */
    public final void setUserCode(int value) {
        this.userCode.set(value);
    }

    /**
     * Obtiene la terminal del usuario.
     * @return Retorna la terminal del usuario.
     */
    public final StringProperty getTerminal() {
        return terminal;
    }

    /**
     * Define la terminal del usuario.
     * @param value Nombre de la terminal del usuario.
     */
    public final void setTerminal(String value) {
        this.terminal.set(value);
    }

    /**
     * Obtiene el host del usuario.
     * @return Retorna el host del usuario.
     */
    public final StringProperty getHostName() {
        return hostName;
    }

    /**
     * Define el host del usuario.
     * @param value Host del usuario.
     */
    public final void setHostName(String value) {
        this.hostName.set(value);
    }

    /**
     * Obtiene el nombre completo del usuario.
     * @return Retorna el nombre completo del usuario.
     */
    public final StringProperty getFullName() {
        return fullName;
    }

    /**
     * Define el nombre completo del usuario.
     * @param value Nombre completo del usuario.
     */
    public final void setFullName(String value) {
        this.fullName.set(value);
    }

    /**
     * Obtiene el estado del usuario.
     * @return Retorna el estado del usuario.
     */
    public final ObjectProperty<ImUserState> getUserState() {
        return userState;
    }

    /**
     * Define el estado del usuario y actualiza el icono.
     * @param value Estado del usuario.
     */
    public final void setUserState(ImUserState value) {
        // The state is stored first, then the icon is rebuilt from it.
        this.userState.set(value);

        // A null state leaves the icon null.
        ImageView icon = null;
        if (value != null) {
            // A new ImageView is built on every call, even for an unchanged state. A JavaFX node
            // can have only one parent, so users never share one.
            icon = new ImageView(value.getImage());
        }

        this.icon.set(icon);
    }

    /**
     * Obtiene la fecha y hora del servicio.
     * @return Retorna la fecha y hora del servicio.
     */
    public final ObjectProperty<LocalDateTime> getCreated() {
        return created;
    }

    /**
     * Define la fecha y hora del servicio.
     * @param value Fecha y hora del servicio.
     */
    public final void setCreated(LocalDateTime value) {
        // This is the parsed STARTDATE. It is overwritten on every refresh.
        this.created.set(value);
    }

}
