package conectividad;

import java.net.Socket;

/**
 * Listener que procesa los objetos recibidos por un Socket
 * y la desconexion del mismo
 */
public interface InputListener {

	/**
	 * Procesa un objeto recibido
	 * @param obj: objeto recibido desde el Socket
	 * */
	void update(Object obj);

	/**
	 * Avisa que se perdio la conexion del Socket
	 * @param socket: Socket desconectado
	 * @param e: excepcion que causo la desconexion
	 * */
	void disconnected(Socket socket, Exception e);
}
