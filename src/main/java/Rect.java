/*
 * Rectangle stored as four edges, where right and bottom lie one past the last column and row, so
 * width is right - left.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Rectangle utility class
 */
public final class Rect {
	public int left, top, right, bottom;

	public Rect() {
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
	
	/**
	 * setBounds takes edges, setPosAndSize a corner and a size; setPosAndSize(10, 20, 5, 5) gives
	 * right 15, bottom 25.
	 */
	public final void setBounds(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final void setPosAndSize(int x, int y, int w, int h) {
		left = x;
		top = y;
		right = x + w;
		bottom = y + h;
	}

	public final int width() {
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}

	/**
	 * A zero or negative width or height counts as empty.
	 */
	public final boolean isEmpty() {
		return left >= right || top >= bottom;
	}

	/**
	 * dst may be a or b, because all four values are computed before setBounds writes them. Spans
	 * 0..10 and 5..20 give 5..10; spans that only touch give an empty result and false.
	 */
	public static boolean intersect(Rect a, Rect b, Rect dst) {
		dst.setBounds(Math.max(a.left, b.left), Math.max(a.top, b.top),
				Math.min(a.right, b.right), Math.min(a.bottom, b.bottom));
		return !dst.isEmpty();
	}

	/**
	 * Field order matches writeTo(); on an IOException any edges already read stay changed.
	 */
	public void readFrom(DataInputStream is)  {
		try {
			left = is.readInt();
			top = is.readInt();
			right = is.readInt();
			bottom = is.readInt();
		}
		catch (IOException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}
		
	}

	public void writeTo(DataOutputStream os)  {
		try {
			os.writeInt(left);
			os.writeInt(top);
			os.writeInt(right);
			os.writeInt(bottom);
		} catch (IOException e) {
			Util.log(e.toString());
			e.printStackTrace();
		}

	}

}
