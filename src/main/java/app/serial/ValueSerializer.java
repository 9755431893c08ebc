/*
 * Encodes a tree of values as a one-byte type tag followed by its payload, and read decodes the
 * same layout back. Vectors and Hashtables recurse through the same methods on the same underlying
 * stream, so write and read must handle elements in the same order. For example, a Vector holding
 * the Integer 5 becomes 02, 00000001, 00, 00000005: ten bytes in all.
 */
package app.serial;

import game.ScoreSubmitter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class ValueSerializer
{
	public static void write(Object val, ByteArrayOutputStream baos)
		throws IOException
	{
		// A new DataOutputStream on every call works because it writes straight through to baos,
		// so the bytes of nested calls land in order.
		DataOutputStream dos = new DataOutputStream(baos);

		// ScoreSubmitter is tested first. Its payload is a zero id, the byte length, then the
		// bytes from toBytes, which read passes to restoreState.
		if (val instanceof ScoreSubmitter)
		{
			dos.writeByte((byte) 4);
			dos.writeInt(0);
			byte array[] = ((ScoreSubmitter) val).toBytes();

			dos.writeInt(array.length);
			dos.write(array);
		}
		else if (val instanceof String)
		{
			dos.writeByte((byte) 1);
			dos.writeUTF((String) val);
		}
		else if (val instanceof Integer)
		{
			dos.writeByte((byte) 0);
			dos.writeInt(((Integer) val).intValue());
		}
		else if (val instanceof Long)
		{
			dos.writeByte((byte) 6);
			dos.writeLong(((Long) val).longValue());
		}
		else if (val instanceof Vector)
		{
			Vector v = (Vector) val;
			dos.writeByte((byte) 2);
			dos.writeInt(v.size());
			for (int i = 0; i < v.size(); i++)
			{
				write(v.elementAt(i), baos);
			}
		}
		else if (val instanceof Hashtable)
		{
			dos.writeByte((byte) 3);
			Hashtable t = (Hashtable) val;
			dos.writeInt(t.size());

			// Entries go out in whatever order keys() yields; read rebuilds the table with put, so
			// the order does not matter.
			Enumeration enumeration = t.keys();
			while (enumeration.hasMoreElements())
			{
				Object key = enumeration.nextElement();
				Object value = t.get(key);

				write(key, baos);
				write(value, baos);
			}
		}
		else if (val instanceof byte[])
		{
			byte[] array = (byte[]) val;
			dos.writeByte((byte) 5);
			dos.writeInt(array.length);
			dos.write(array, 0, array.length);
		}
		else if (val instanceof Boolean)
		{
			dos.writeByte((byte) 7);
			dos.writeBoolean(((Boolean) val).booleanValue());
		}
	}

	public static Object read(ByteArrayInputStream bais)
		throws IOException
	{
		// An unrecognised tag leaves this plain Object as the result, with only the tag byte
		// consumed.
		Object val = new Object();

		DataInputStream dis = new DataInputStream(bais);

		final byte valueType = dis.readByte();

		switch (valueType)
		{
		case 0: // Integer
			val = new Integer(dis.readInt());
			break;
		case 1: // String
			val = dis.readUTF();
			break;
		case 2: // Vector
			int vectorSize = dis.readInt();
			Vector vector = new Vector(vectorSize);
			for (int i = 0; i < vectorSize; ++i)
			{
				vector.addElement(read(bais));
			}
			val = vector;
			break;
		case 3: // Hashtable
			int hashtableSize = dis.readInt();
			Hashtable hashtable = new Hashtable(hashtableSize);
			for (int i = 0; i < hashtableSize; ++i)
			{
				hashtable.put(read(bais), read(bais));
			}
			val = hashtable;
			break;
		case 4: // ScoreSubmitter
			ScoreSubmitter scoreSubmitter = null;

			int playerId = dis.readInt();

			switch (playerId)
			{
			case 0:
				scoreSubmitter = new ScoreSubmitter();
				break;
			}

			byte[] data = new byte[dis.readInt()];
			dis.read(data);
			scoreSubmitter.restoreState(data);

			val = scoreSubmitter;
			break;
		case 5: // byte[]
			byte[] bytes = new byte[dis.readInt()];
			dis.read(bytes);

			val = bytes;
			break;

		case 6: // long
			val = new Long(dis.readLong());
			break;

		case 7: // boolean
			val = new Boolean(dis.readBoolean());
			break;
		}

		return val;
	}
}
