import java.io.DataInputStream;
import java.io.IOException;

// Reads named entries from .bmi resource archives.
public final class ResourceLoader {
	// .bmi: entries until EOF, each writeUTF(name), writeInt(length), length bytes; sorted by name.
	public final DataInputStream load(String path) {
		return new DataInputStream(getClass().getResourceAsStream("/" + path));
	}

	public final byte[] readResource(DataInputStream in, String name) {
		try {
			while (true) {
				String entry = in.readUTF();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				if (entry.equals(name)) {
					return data;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void close(DataInputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final byte[] readPackedResource(String path, String name) {
		DataInputStream in = load(path);
		byte[] data = readResource(in, name);
		close(in);
		return data;
	}
}
