package cl.pelnorex.imadmin.im;

import cl.pelnorex.imadmin.Main;

import javafx.scene.image.Image;

/**
 * Estados de un usuario conectado, con el código USERSTATE que envía el IM Server.
 */
public enum ImUserState {

    /**
     * Usuario disponible.
     */
    ONLINE(1, "online"),

    /**
     * Usuario ausente.
     */
    AWAY(2, "away"),

    /**
     * Usuario ocupado.
     */
    BUSY(3, "busy");

    /**
     * Código USERSTATE del estado.
     */
    private final int code;

    /**
     * Nombre de la imagen del estado en la carpeta <code>images</code>.
     */
    private final String imageName;

    ImUserState(int code, String imageName) {
        this.code = code;
        this.imageName = imageName;
    }

    /**
     * Obtiene el estado con el código indicado.
     * @param code Código USERSTATE enviado por el IM Server.
     * @return Retorna el estado, o <code>null</code> si el código no es conocido.
     */
    public static ImUserState fromCode(int code) {
        for (ImUserState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return null;
    }

    /**
     * Obtiene el icono del estado.
     * @return Retorna la imagen del estado.
     */
    public final Image getImage() {
        return Main.loadImage(this.imageName);
    }

}
