package conectividad;

import java.net.Socket;

/**
 * Clase para hacer listening a objetos de entrada desde un Socket,
 * usa al listener InputListener definido
 */
class LecturaSocket extends Thread{
	private Socket canal;
	private InputListener lector;
	public LecturaSocket(Socket socket, InputListener listener) {
		canal = socket;
		lector = listener;
	}

	@Override
	public void run() {
		while(true) {
			try {
				lector.update(Stream.receiveObject(canal));
			} catch (ClassNotFoundException e) {
				// Se ignoran los objetos de clases desconocidas
			} catch (Exception e) {
				lector.disconnected(canal, e);
				return;
			}
		}
	}
}
