package cl.pelnorex.imadmin.i18n;

import cl.pelnorex.desktopfx.util.I18nBase;

/**
 * Clase para internacionalización.
 */
public final class I18n extends I18nBase {

    /**
     * The private constructor makes the single instance below the only one, so every lookup goes
     * through translate.
     */
    private I18n() {
        super(I18n.class, "Messages");
    }

    /**
     * Instancia del objeto {@link I18n}.
     */
    private static final I18n instance = new I18n();

    /**
     * Obtiene el texto de la localización con el argumento pasado.
     * @param key Clave del texto.
     * @param args Argumentos para reemplazar de tipo {@link Object}.
     * @return Retorna el texto correspondiente a la clave.
     */
    public static String translate(String key, Object... args) {
        // All lookups share the one instance created when the class loads, and args are passed to
        // tr unchanged.
        return instance.tr(key, args);
    }

}
