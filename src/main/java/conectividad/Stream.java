package conectividad;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Clase manejadora de objetos por Sockets
 */
public class Stream {

	/*
	 * Recibe un objeto por el Socket
	 * @param socket: Socket desde donde recibir el objeto
	 * @return Object: objeto recibido desde el Socket
	 * */
	public static Object receiveObject(Socket socket) throws IOException, ClassNotFoundException  {
		Object result = null;

		try {
			// Obtiene tamaño del mensaje
			int size = 0;
			byte[] sizeBytes = new byte[4];
			DataInputStream input = new DataInputStream(socket.getInputStream());
			input.readFully(sizeBytes);
			for(int i = 0; i < 4; i++) {
				int value = sizeBytes[i] & 0xFF;
				size |= (value << 8*i);
			}
			if(size < 0) throw new NegativeArraySizeException(String.valueOf(size));
			// Lee a medida que llegan los bytes, sin reservar de antemano el tamaño anunciado
			byte[] bytes = input.readNBytes(size);
			if(bytes.length < size) throw new EOFException();
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			ObjectInputStream ois = new ObjectInputStream(bis);
			result = ois.readObject();
			ois.close();
			bis.close();

		}  catch (SocketException e) {
			socket.close();
			throw e;
		} catch (NegativeArraySizeException e) {
			socket.close();
			throw e;
		}
		return result;
	}

	/**
	 * Envia un objeto por un Socket
	 * @param socket: Socket por donde enviar el objeto
	 * @param obj: objeto a enviar
	 * */
	public static void sendObject(Socket socket, Object obj) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream( buffer );
		out.writeObject( obj );
		out.close();
		byte[] bytes = buffer.toByteArray();

		// Genera el tamaño del mensaje enviado en 4 bytes
		int size = bytes.length;
		byte[] sizeBytes = new byte[4];		
		for(int i = 0 ; i < 4 ; i++) {
			int part = (size >> 8*i) & 0xFF;
			sizeBytes[i] = (byte) part;
		}

		socket.getOutputStream().write(sizeBytes);
		socket.getOutputStream().write(bytes);
		buffer.close();
	}

	/**
	 * Devuelve un thread con el listener especificado escuchando 
	 * en el socket especificado
	 * @param socket: Socket a hacer listening
	 * @param listener: listener encargado de procesar las entradas
	 * */
	public static Thread listenSocket(Socket socket, InputListener listener) {
		return new LecturaSocket(socket, listener);
	}

	/**
	 * Retorna un puerto aleatorio disponible
	 * entre min y max, o -1 si no lo encuentra en 10 intentos
	 * */
	public static int findFreePort(int min, int max) {
		int intentos = 0;
		while(intentos < 10) {
			int port = (int) (Math.random()*(max - min) + min);
			try {
				ServerSocket s = new ServerSocket(port);
				s.close();
				return port;
			} catch (IOException e1) {
				intentos++;
			}
		}
		return -1;
	}


}
