/*
 * Tests Stream's object framing over real loopback socket pairs: ordered send and receive, a
 * listener thread that skips an object it cannot deserialize and reports the disconnection, the
 * free-port search, and rejection of a negative size prefix.
 */
package conectividad;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StreamTest {

	static class Desconocida implements Serializable {
	}

	/** Devuelve un par de Sockets conectados: [cliente, servidor] */
	private static Socket[] par() throws Exception {
		// Port 0 lets the system pick a free port; closing the listening socket after accept
		// leaves both connected sockets open.
		try (ServerSocket servidor = new ServerSocket(0)) {
			Socket cliente = new Socket("localhost", servidor.getLocalPort());
			return new Socket[] { cliente, servidor.accept() };
		}
	}

	@Test(timeout = 5000)
	public void enviaYRecibeObjetosEnOrden() throws Exception {
		Socket[] s = par();
		// The nested list holds a Double and a Character, so the round trip must keep composite
		// values equal, not only strings.
		List<Object> objetos = Arrays.asList("hola", 42, new ArrayList<>(Arrays.asList(1.5, 'x')));
		for (Object obj : objetos) {
			Stream.sendObject(s[0], obj);
		}
		for (Object obj : objetos) {
			assertEquals(obj, Stream.receiveObject(s[1]));
		}
	}

	@Test(timeout = 5000)
	public void listenSocketEntregaEnOrdenIgnoraClasesDesconocidasYAvisaDesconexion() throws Exception {
		Socket[] s = par();
		List<Object> eventos = new ArrayList<>();
		Thread lectura = Stream.listenSocket(s[1], new InputListener() {
			public void update(Object obj) {
				eventos.add(obj);
			}

			public void disconnected(Socket socket, Exception e) {
				eventos.add(socket);
			}
		});
		lectura.start();
		Stream.sendObject(s[0], "uno");
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
			out.writeObject(new Desconocida());
		}
		// ISO-8859-1 maps each byte to one char and back, and the new name has the same length, so
		// the frame size still holds but the named class cannot be loaded.
		byte[] bytes = new String(buffer.toByteArray(), StandardCharsets.ISO_8859_1)
				.replace("Desconocida", "Desconocidx").getBytes(StandardCharsets.ISO_8859_1);
		// Hand-built frame: a four-byte little-endian size, then the payload. The listener must
		// drop it and still deliver the integer that follows.
		s[0].getOutputStream().write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
		s[0].getOutputStream().write(bytes);
		Stream.sendObject(s[0], 2);
		// Tamaño enorme sin datos: se avisa la desconexion, sin reservar ese tamaño
		s[0].getOutputStream().write(new byte[] { -1, -1, -1, 127 });
		s[0].close();
		lectura.join();
		// The socket comes last and only once, after both valid objects; the unknown class
		// produces no event.
		assertEquals(Arrays.asList("uno", 2, s[1]), eventos);
	}

	@Test(timeout = 5000)
	public void findFreePortDevuelvePuertoLibreEnRango() throws Exception {
		int puerto = Stream.findFreePort(20000, 20100);
		assertTrue(puerto >= 20000 && puerto < 20100);
		new ServerSocket(puerto).close();
	}

	@Test(timeout = 5000)
	public void tamanoNegativoLanzaYCierraSocket() throws Exception {
		Socket[] s = par();
		s[0].getOutputStream().write(new byte[] { -1, -1, -1, -1 });
		try {
			Stream.receiveObject(s[1]);
			fail();
		} catch (NegativeArraySizeException e) {
			// receiveObject must close the socket before the exception leaves it.
			assertTrue(s[1].isClosed());
		}
	}
}
