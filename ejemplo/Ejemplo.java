/*
 * Sends each command-line argument as an object over a loopback socket pair on a free port between
 * 20000 and 30000. A listening thread prints each object it receives.
 */
import java.net.ServerSocket;
import java.net.Socket;

import conectividad.InputListener;
import conectividad.Stream;

/**
 * Ejemplo: envia cada argumento por un Socket y lo recibe
 * con un thread de listening
 */
public class Ejemplo {

	public static void main(String[] args) throws Exception {
		int puerto = Stream.findFreePort(20000, 30000);
		try (ServerSocket servidor = new ServerSocket(puerto)) {
			Socket cliente = new Socket("localhost", puerto);
			Socket aceptado = servidor.accept();
			Thread lectura = Stream.listenSocket(aceptado, new InputListener() {
				public void update(Object obj) {
					System.out.println("Recibido: " + obj);
				}

				public void disconnected(Socket socket, Exception e) {
					System.out.println("Desconectado: " + e);
				}
			});
			lectura.start();
			for (String arg : args) {
				Stream.sendObject(cliente, arg);
			}
			// Closing the client ends the stream, so the listener reports the disconnection and
			// its thread finishes, letting join return.
			cliente.close();
			lectura.join();
		}
	}
}
