package cl.pelnorex.imadmin.im;

import cl.pelnorex.desktopfx.core.DesktopTask;
import cl.pelnorex.desktopfx.core.MulticastEvent;
import cl.pelnorex.desktopfx.core.TaskEvent;
import cl.pelnorex.desktopfx.layout.Layout;
import cl.pelnorex.desktopfx.netserver.ConnectionListener;
import cl.pelnorex.desktopfx.netserver.NetServerChannel;
import cl.pelnorex.desktopfx.netserver.NetServerClient;
import cl.pelnorex.desktopfx.netserver.NetServerMessage;
import cl.pelnorex.imadmin.AdminUtils;
import cl.pelnorex.imadmin.Main;
import cl.pelnorex.imadmin.i18n.I18n;

import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;

/**
 * Ejecuta las instrucciones de IM Admin y recibe a través del Multicast los eventos de Cliente de Net Server. Contiene a
 * {@link ConnectionListener} para monitorear el estado de la conexión del cliente con el servidor. Además contiene a
 * {@link EventHandler<MulticastEvent>} para gestionar los eventos recibidos por el multicast.
 */
public final class ImServerMonitor {

    /**
     * Obtiene el objeto de logger.
     */
    private static final Logger logger = Logger.getLogger(Main.class.getName());

    /**
     * Manejador de eventos del multicast.
     */
    private final EventHandler<MulticastEvent> multicastHandler;

    /**
     * Listener de estado de la conexión de cliente de Net Server.
     */
    private final ConnectionListener connectionListener;

    /**
     * Almacena los usuarios del IM Server.
     */
    private final HashMap<String, ImUser> services;

    /**
     * Almacena las conversaciones del IM Server.
     */
    private final HashMap<String, ImSession> sessions;

    /**
     * Almacena los archivos del IM Server.
     */
    private final HashMap<String, ImFile> files;

    /**
     * Intancia del objeto de canal de cliente de net server.
     */
    private final NetServerChannel channel;

    /**
     * Instancia del objeto de cliente de net server.
     */
    private final NetServerClient client;

    /**
     * Instancia del objeto de tarea de Desktop FX.
     */
    private final DesktopTask task;

    /**
     * Host IM Server.
     */
    private final String host;

    /**
     * Nombre de servicio de servidor IM Server.
     */
    private final String serverName;

    /**
     * Prefijo de ruta de los comandos de IM Server.
     */
    private final String prefix;

    /**
     * Tiempo máximo de espera, en milisegundos, para la ejecución de un comando.
     */
    private final long timeout;

    /**
     * Instancia principal del programa.
     */
    private final Main main;
    /**
     * Identificador del administrador.
     */
    private String adminId;

    /**
     * Construye e inicializa los datos del monitor.
     * @param main Instancia principal del programa.
     * @throws Exception Excepción lanzada al obtener los parámetros de configuración.
     */
    public ImServerMonitor(Main main) throws Exception {
        // Only reads settings and wires the listener and handlers. registerAdmin must still run
        // before any command that calls requireAdminId.
        this.main = main;
        this.task = main.getTask();

        this.services = new HashMap<>();
        this.sessions = new HashMap<>();
        this.files = new HashMap<>();
        // A negative value is clamped to 0, and non-numeric text throws NumberFormatException out
        // of the constructor. For example, "-5" gives 0 and "3000" gives 3000 ms.
        this.timeout = Math.max(Long.parseLong(main.getSetting("execute.timeout", "3000")), 0L);
        this.host = main.getSetting("server.host", "");
        this.serverName = main.getSetting("server.name", "IMSER");

        // Example: host "SRV1" with name "IMSER" gives prefix "SRV1.IMSER.". A null or empty host
        // gives "IMSER.". execute appends the command name to it.
        if (this.host == null || this.host.isEmpty()) {
            this.prefix = this.serverName + ".";
        } else {
            this.prefix = this.host + "." + this.serverName + ".";
        }

        String channelName = main.getSetting("channel.name", "NetServer");

        // One client and channel per monitor. The listener and multicast handler below are
        // attached to them for its whole life.
        this.client = this.task.createNetServerClient(channelName);
        this.channel = this.client.getChannel();
        // The listener takes no action. The try/catch keeps anything placed here from throwing
        // into the channel's notification; it is logged instead.
        this.connectionListener = (channel, up) -> {
            try {
                // No se realiza ninguna acción ante el cambio de estado de la conexión
            } catch (Throwable e) {
                ImServerMonitor.logger.log(Level.SEVERE, "Error updating IM Server State", e);
            }
        };

        this.channel.addListener(this.connectionListener);
        // Held in a field so stopAdmin unsubscribes the very handler instance that registerAdmin
        // subscribed.
        this.multicastHandler = event -> onMulticast(event);

        // A task state request first unregisters the admin on the server through stopAdmin.
        this.task.addEventHandler(TaskEvent.TASK_STATE_REQUEST, e -> stopAdmin(e));
    }

    /**
     * Desregistra el administrador y se desconecta como cliente para detener la tarea.
     * @param event Evento de detener.
     */
    private void stopAdmin(TaskEvent event) {
        // Every failure is logged and never rethrown to the task. Nothing is sent if the admin was
        // never registered.
        try {
            String adminId = this.adminId;
            if (adminId != null) {
                // Cleared before any call that may fail, so a second stop request neither
                // unsubscribes again nor resends EndAdmin.
                this.adminId = null;
                this.client.unsubscribe(adminId, this.multicastHandler);
                // EndAdmin is only sent while the connection is up. Otherwise unsubscribing is the
                // only step.
                if (this.client.isConnected()) {

                    //--------------------------------------------------
                    // Comando: EndAdmin
                    // Desregistra el Administrador
                    //--------------------------------------------------

                    // Etiqueta de comando
                    final String command = "EndAdmin";

                    // Datos del comando
                    NetServerMessage data = new NetServerMessage();
                    data.setLayout(this.client.getLayout("IMA_ENDADMIN"));
                    data.setString("ADMINID", adminId);

                    // Se ejecuta el comando
                    NetServerMessage result = execute(command, data);

                    // Se verifica el resultado
                    if (result.getReplyCode() != 35) {
                        throw new ImException(I18n.translate("CouldNotStopAdmin", result.getData()));
                    }
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error stopping IM Server", e);
        }
    }

    /**
     * Procesa los eventos de multicast que maneja desde el IM Server.
     * @param event Evento de multicast.
     */
    @SuppressWarnings("incomplete-switch")
    private void onMulticast(MulticastEvent event) {
        // Handles each event on the admin subscription. Errors are logged and never propagate out
        // of the handler.
        try {
            //--------------------------------------------------
            // Eventos de multicast
            //--------------------------------------------------

            NetServerMessage eventData = event.getData(NetServerMessage.class);
            Layout layout = eventData.getLayout();

            // Events without a layout are ignored.
            if (layout == null) {
                return;
            }

            // Layout names not listed here are ignored.
            switch (layout.getName()) {
                // The server ending this admin terminates the whole task.
                case "IMA_ENDADMIN": {

                    // Termina la aplicación
                    this.task.terminate(false);

                    break;
                }
                case "IMA_ASYNCMESSAGE": {

                    // Lee los datos
                    String text = eventData.getString("MESSAGE");
                    // Severity 0 is passed to showMessage as true; any other value is passed as
                    // false.
                    int severity = eventData.getInteger("SEVERITY");

                    // Muestra el aviso
                    this.main.showMessage(text, severity == 0);

                    break;
                }
                case "IMA_SERVICES": {

                    // Lee los datos
                    String serviceId = eventData.getString("SERVICEID");

                    // LASTSERVICE 0 or 1 adds or updates the entry, and 2 removes it. Other values
                    // change nothing, but the list is still republished below.
                    switch (eventData.getInteger("LASTSERVICE")) {
                        case 0:
                        case 1: {
                            ImUser service = getOrCreateService(serviceId);

                            service.setUserName(eventData.getString("USERNAME"));
                            service.setUserCode(eventData.getInteger("USERCODE"));
                            service.setTerminal(eventData.getString("TERMINAL"));
                            service.setHostName(eventData.getString("HOSTNAME"));
                            service.setFullName(eventData.getString("FULLNAME"));
                            service.setUserState(ImUserState.fromCode(eventData.getInteger("USERSTATE")));
                            service.setCreated(AdminUtils.parseCreated(eventData.getString("STARTDATE")));

                            break;
                        }
                        case 2: {
                            this.services.remove(serviceId);

                            break;
                        }
                    }

                    // Hands over the HashMap's values view, which is backed by the map, so later
                    // changes show through it.
                    this.main.setConnections(this.services.values());

                    break;
                }
                case "IMA_SESSIONS": {

                    // Lee los datos
                    String sessionId = eventData.getString("SESSIONID");

                    // Same codes as for services: 0 or 1 upsert, 2 removes.
                    switch (eventData.getInteger("LASTSESSION")) {
                        case 0:
                        case 1: {
                            ImSession session = getOrCreateSession(sessionId);

                            session.setFileCount(eventData.getInteger("FILECOUNT"));
                            session.setMemCount(eventData.getInteger("MEMCOUNT"));
                            session.setMemNames(eventData.getString("MEMNAMES"));
                            session.setCreated(AdminUtils.parseCreated(eventData.getString("STARTDATE")));

                            break;
                        }
                        case 2: {
                            this.sessions.remove(sessionId);

                            break;
                        }
                    }

                    this.main.setConversations(this.sessions.values());

                    break;
                }
                case "IMA_FILES": {

                    // Lee los datos
                    String fileId = eventData.getString("FILEID");

                    // Same codes as for services: 0 or 1 upsert, 2 removes.
                    switch (eventData.getInteger("LASTFILE")) {
                        case 0:
                        case 1: {
                            ImFile file = getOrCreateFile(fileId);

                            file.setSessionId(eventData.getString("SESSIONID"));
                            file.setFileName(eventData.getString("FILENAME"));
                            file.setFileSize(eventData.getInteger("FILESIZE"));
                            file.setCreated(AdminUtils.parseCreated(eventData.getString("STARTDATE")));

                            break;
                        }
                        case 2: {
                            this.files.remove(fileId);

                            break;
                        }
                    }

                    this.main.setFiles(this.files.values());

                    break;
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Error receiving multicast", e);
        }
    }

    /**
     * Obtiene el identificador del administrador para realizar las actualizaciones de la conversación.
     * @return Retorna identificador del administrador.
     */
    private String requireAdminId() {
        // Null before registerAdmin succeeds and after stopAdmin. An empty id from the server is
        // rejected the same way.
        String adminId = this.adminId;
        if (adminId == null || adminId.isEmpty()) {
            throw new ImException("Admin ID is not available");
        }
        return adminId;
    }

    /**
     * Registra el administrador en el IM Server.
     * @throws Exception Excepción lanzada al registra el administrador en el server.
     */
    public final void registerAdmin() throws Exception {

        //--------------------------------------------------
        // Comando: NewAdmin
        // Registra un Administrador
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "NewAdmin";

        // Datos del comando
        NetServerMessage data = new NetServerMessage();
        // This must succeed before any other command. On a reply other than 35, adminId is left
        // unchanged and no subscription is made.
        data.setLayout(this.client.getLayout("IMA_NEWADMIN"));
        data.setString("USERNAME", this.task.getUser().getCode());
        data.setInteger("USERCODE", this.task.getUser().getProfileCode());
        data.setString("TERMINAL", this.task.getStation().getName());
        data.setString("HOSTNAME", this.host);

        // Se ejecuta el comando
        NetServerMessage result = execute(command, data);

        // Se verifica el resultado
        if (result.getReplyCode() != 35) {
            throw new ImException(I18n.translate("CouldNotInitAdmin", result.getData()));
        }

        // Se obtiene el Admin Id
        this.adminId = result.getString("ADMINID");

        // Se suscribe al multicast
        this.client.subscribe(this.adminId, this.multicastHandler);
    }

    /**
     * Define la actualización automática del administrador.
     * @param autoRefresh Activa o desactiva la actualización automática.
     * @throws Exception Excepción lanzada al definir la actualización automática.
     */
    public final void setAutoRefresh(boolean autoRefresh) throws Exception {

        //--------------------------------------------------
        // Comando: AutoRefresh
        // Establece el modo AutoRefresh
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "AutoRefresh";

        // Datos del comando
        NetServerMessage data = new NetServerMessage();
        data.setLayout(this.client.getLayout("IMA_AUTOREFRESH"));
        data.setString("ADMINID", requireAdminId());
        // The flag is sent as 1 for on and 0 for off.
        data.setInteger("AUTOREFRESH", autoRefresh ? 1 : 0);

        // Se ejecuta el comando
        NetServerMessage result = execute(command, data);

        // Se verifica el resultado
        if (result.getReplyCode() != 35) {
            throw new ImException(I18n.translate("CouldNotChangeRefresh", result.getData()));
        }
    }

    /**
     * Actualiza la información de usuarios para el administrador.
     * @throws Exception Excepción lanzada al actualizar información de usuario.
     */
    public final void reloadUsers() throws Exception {
        // Non-admin users return silently without contacting the server.
        if (!main.isAdmin()) {
            return;
        }

        //--------------------------------------------------
        // Comando: ReloadUsers
        // Recarga los usuarios
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "ReloadUsers";

        // Datos del comando
        NetServerMessage data = new NetServerMessage();
        data.setLayout(this.client.getLayout("IMA_RELOADUSERS"));
        data.setString("ADMINID", requireAdminId());

        // Se ejecuta el comando
        NetServerMessage result = execute(command, data);

        // Se verifica el resultado
        if (result.getReplyCode() != 35) {
            throw new ImException(I18n.translate("CouldNotReloadUsers", result.getData()));
        }
    }

    /**
     * Deshabilita el servicio seleccionado para el usuario.
     * @param serviceId Identificación del servicio.
     * @throws Exception Excepción lanzada al ejecutar comando.
     */
    public final void stopService(String serviceId) throws Exception {
        // Non-admin users return silently, and the service is left running.
        if (!main.isAdmin()) {
            return;
        }

        //--------------------------------------------------
        // Comando: StopService
        // Detiene el servicio indicado
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "StopService";

        // Datos del comando
        NetServerMessage data = new NetServerMessage();
        data.setLayout(this.client.getLayout("IMA_STOPSERVICE"));
        data.setString("ADMINID", requireAdminId());
        data.setString("SERVICEID", serviceId);

        // Se ejecuta el comando
        NetServerMessage result = execute(command, data);

        // Se verifica el resultado
        if (result.getReplyCode() != 35) {
            throw new ImException(I18n.translate("CouldNotStopService", result.getData()));
        }
    }

    /**
     * Permite obtener los servicios y si no existen permite crearlo. Al crear el servicio se agrega el listado de
     * servicios con el identificador indicado.
     * @param serviceId Identificador a buscar en el listado de servicios.
     * @return Retorna el servicio buscado con el identficador indicado.
     */
    private ImUser getOrCreateService(String serviceId) {
        // Reuses an existing entry so its properties update in place. An unknown id gets a new
        // ImUser keyed by that id.
        ImUser service = this.services.get(serviceId);
        if (service == null) {
            service = new ImUser(serviceId);
            this.services.put(serviceId, service);
        }

        return service;
    }

    /**
     * Obtiene los servicios debido al refresco de la información del usuario.
     * @return Obtiene el listado de servicios.
     * @throws Exception Excepción lanzada al obtener los servicios.
     */
    public final Collection<ImUser> fetchServices() throws Exception {

        //--------------------------------------------------
        // Comando: GetServices
        // Solicita la lista de Servicios
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "GetServices";

        // Se establece los datos del comando.
        NetServerMessage data = new NetServerMessage();
        // Paging starts at LASTSERVICE 1. Each reply's LASTSERVICE is sent back on the next
        // request, and a value of 0 or less ends the loop. For example, replies 5, 9, 0 make three
        // requests.
        data.setLayout(this.client.getLayout("IMA_SERVICES"));
        data.setString("ADMINID", requireAdminId());
        data.setInteger("LASTSERVICE", 1);

        // Cleared before the first request. If a page fails, the exception propagates and the map
        // keeps only the pages already read.
        this.services.clear();

        // Se ejecuta el comando.
        for (int lastService = 1; lastService > 0;) {

            NetServerMessage result = execute(command, data);
            if (result.getReplyCode() != 35) {
                throw new ImException(I18n.translate("CouldNotGetServices", result.getData()));
            }

            // Se recorren las ocurrencias
            for (int i = 0, n = result.getOccurs("SERVICES"); i < n; i++) {

                // Si no hay Servicio se sale del for
                if (result.isNull("SERVICES", i)) {
                    break;
                }

                // Lee los datos
                String serviceId = result.getString("SERVICEID", i);

                ImUser service = getOrCreateService(serviceId);

                service.setUserName(result.getString("USERNAME", i));
                service.setUserCode(result.getInteger("USERCODE", i));
                service.setTerminal(result.getString("TERMINAL", i));
                service.setHostName(result.getString("HOSTNAME", i));
                service.setFullName(result.getString("FULLNAME", i));
                service.setUserState(ImUserState.fromCode(result.getInteger("USERSTATE", i)));
                service.setCreated(AdminUtils.parseCreated(result.getString("STARTDATE", i)));
            }

            // Obtiene el último servicio solicitado.
            lastService = result.getInteger("LASTSERVICE");
            data.setInteger("LASTSERVICE", lastService);
        }

        // Returns the map's live values view, not a copy.
        return this.services.values();
    }

    /**
     * Agrega o obtiene las sesiones al o del listado.
     * @param sessionId Identificador de la sesión.
     * @return Retorna la sesión solicitada.
     */
    private ImSession getOrCreateSession(String sessionId) {
        // Existing sessions are updated in place. A new id creates and stores an ImSession keyed
        // by it.
        ImSession session = this.sessions.get(sessionId);
        if (session == null) {
            session = new ImSession(sessionId);
            this.sessions.put(sessionId, session);
        }

        return session;
    }

    /**
     * Obtiene la información de las conversaciones actuales del IM Server.
     * @return Retorna listado de conversaciones.
     * @throws Exception Excepción lanzada al obtener las conversaciones del IM Sever.
     */
    public final Collection<ImSession> fetchSessions() throws Exception {

        //--------------------------------------------------
        // Comando: GetSessions
        // Solicita la lista de Sesiones
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "GetSessions";

        // Se almacenan los datos del comando
        NetServerMessage data = new NetServerMessage();
        // Paged like fetchServices: starts at 1 and continues while the returned LASTSESSION is
        // above 0.
        data.setLayout(this.client.getLayout("IMA_SESSIONS"));
        data.setString("ADMINID", requireAdminId());
        data.setInteger("LASTSESSION", 1);

        // Cleared first, so a failed page leaves only the sessions read so far.
        this.sessions.clear();

        // Se ejecuta el comando.
        for (int lastSession = 1; lastSession > 0;) {

            // Resultado del comando.
            NetServerMessage result = execute(command, data);

            if (result.getReplyCode() != 35) {
                throw new ImException(I18n.translate("CouldNotGetSessions", result.getData()));
            }

            // Se recorren los datos devueltos
            for (int i = 0, n = result.getOccurs("SESSIONS"); i < n; i++) {

                // Si no hay Servicio se sale del for
                if (result.isNull("SESSIONS", i)) {
                    break;
                }

                // Lee los datos
                String sessionId = result.getString("SESSIONID", i);
                ImSession session = getOrCreateSession(sessionId);

                // Almacena los datos a la conversación.
                session.setFileCount(result.getInteger("FILECOUNT", i));
                session.setMemCount(result.getInteger("MEMCOUNT", i));
                session.setMemNames(result.getString("MEMNAMES", i));
                session.setCreated(AdminUtils.parseCreated(result.getString("STARTDATE", i)));
            }

            // Obtiene el último ID solicitado.
            lastSession = result.getInteger("LASTSESSION");
            data.setInteger("LASTSESSION", lastSession);
        }

        return this.sessions.values();
    }

    /**
     * Agrega o obtiene la información del archivo del listado.
     * @param fileId Identificador del archivo.
     * @return Retorna información de utilidad sobre el archivo requerido.
     */
    private ImFile getOrCreateFile(String fileId) {
        // Existing files are updated in place. A new id creates and stores an ImFile keyed by it.
        ImFile file = this.files.get(fileId);
        if (file == null) {
            file = new ImFile(fileId);
            this.files.put(fileId, file);
        }

        return file;
    }

    /**
     * Obtiene el listado de archivos comparitdidos con el IM Server.
     * @return Retonna la información de los archivos existentes en el IM Server.
     * @throws Exception Excepción lanzada al obtener archivos compartidos.
     */
    public final Collection<ImFile> fetchFiles() throws Exception {
        //--------------------------------------------------
        // Comando: GetFiles
        // Solicita la lista de Archivos
        //--------------------------------------------------

        // Etiqueta de comando
        final String command = "GetFiles";

        // Se guardan los datos del comando.
        NetServerMessage data = new NetServerMessage();
        // Paged like fetchServices: starts at 1 and continues while the returned LASTFILE is above
        // 0.
        data.setLayout(this.client.getLayout("IMA_FILES"));
        data.setString("ADMINID", requireAdminId());
        data.setInteger("LASTFILE", 1);

        // Cleared first, so a failed page leaves only the files read so far.
        this.files.clear();

        // Se ejecuta el comando.
        // Si hay archivos se recorren.
        for (int lastFile = 1; lastFile > 0;) {
            NetServerMessage result = execute(command, data);
            if (result.getReplyCode() != 35) {
                throw new ImException(I18n.translate("CouldNotGetFiles", result.getData()));
            }

            // Se recorren los resultados.
            for (int i = 0, n = result.getOccurs("FILES"); i < n; i++) {

                // Si no hay archivos se sale del for.
                if (result.isNull("FILES", i)) {
                    break;
                }

                String fileId = result.getString("FILEID", i);
                ImFile file = getOrCreateFile(fileId);

                file.setSessionId(result.getString("SESSIONID", i));
                file.setFileName(result.getString("FILENAME", i));
                file.setFileSize(result.getInteger("FILESIZE", i));
                file.setCreated(AdminUtils.parseCreated(result.getString("STARTDATE", i)));
            }

            // Obtiene el último ID solicitado.
            lastFile = result.getInteger("LASTFILE");
            data.setInteger("LASTFILE", lastFile);
        }

        return this.files.values();
    }

    /**
     * Ejecuta una orden de servicio de IM Server.
     * @param command Comando a ejecutar.
     * @param data Datos del comando.
     * @return Retorna el resultado de una consulta de {@link NetServerMessage}.
     */
    private NetServerMessage execute(String command, NetServerMessage data) {
        try {
            // The service name is prefix plus command, for example "IMSER.GetFiles". The timeout
            // may be 0 when the setting was zero or negative.
            return this.client.execute(this.prefix + command, data, true, this.timeout);
        } catch (Throwable e) {
            // Any throwable from the client is wrapped with the command name, so callers only see
            // ImException.
            throw new ImException(I18n.translate("ErrorExecService", command), e);
        }
    }

}
