package com.selrotor.woaidushu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Lays out a UTF-8 book file into pages. A page holds as many lines as fit the height at the
 * font size and line spacing, each as wide as fits the width. m_mbBufBegin and m_mbBufEnd are
 * the byte offsets of the shown page, the same offsets as the index and the saved position.
 */
public class BookPageFactory {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private byte[] m_mbBuf = new byte[0];
	private int m_mbBufLen = 0;
	private int m_mbBufBegin = 0;
	private int m_mbBufEnd = 0;
	private Vector<String> m_lines = new Vector<String>();

	private int m_fontSize = 24;
	private float lineSpacing = 0.5f;
	private int m_textColor = Color.rgb(28, 28, 28);
	private int m_bgColor = Color.WHITE;
	private final int mWidth, mHeight, marginWidth, marginHeight;
	private int mLineCount;
	private boolean m_isfirstPage, m_islastPage;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BookPageFactory(Context context, int width, int height) {
		mWidth = width;
		mHeight = height;
		float density = context.getResources().getDisplayMetrics().density;
		marginWidth = (int) (15 * density);
		marginHeight = (int) (20 * density);
		setM_fontSize(m_fontSize);
	}

	public void openbook(String path, int begin) throws IOException {
		RandomAccessFile file = new RandomAccessFile(new File(path), "r");
		try {
			m_mbBuf = new byte[(int) file.length()];
			file.readFully(m_mbBuf);
		} finally {
			file.close();
		}
		m_mbBufLen = m_mbBuf.length;
		m_mbBufBegin = m_mbBufEnd = charStart(begin);
		m_lines.clear();
	}

	/** Lays out the page that starts at m_mbBufBegin. */
	public void currentPage() throws IOException {
		m_mbBufEnd = m_mbBufBegin;
		m_lines = pageDown();
	}

	public void nextPage() throws IOException {
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		}
		m_islastPage = false;
		m_mbBufBegin = m_mbBufEnd;
		m_lines = pageDown();
	}

	public void prePage() throws IOException {
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
			return;
		}
		m_isfirstPage = false;
		pageUp();
		m_lines = pageDown();
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	/** Fills the canvas with the background, the page's lines and the percent read. */
	public void onDraw(Canvas c) {
		if (m_lines.size() == 0) {
			m_mbBufEnd = m_mbBufBegin;
			m_lines = pageDown();
		}
		c.drawColor(m_bgColor);
		mPaint.setColor(m_textColor);
		int y = marginHeight;
		for (String line : m_lines) {
			y += m_fontSize;
			c.drawText(line, marginWidth, y, mPaint);
			y += (int) (m_fontSize * lineSpacing);
		}
		String percent = getPercent();
		c.drawText(percent, mWidth - marginWidth - mPaint.measureText(percent),
				mHeight - marginHeight, mPaint);
	}

	/** The share read up to the page's first byte, e.g. "12.3%". */
	public String getPercent() {
		float fPercent = m_mbBufLen == 0 ? 0 : (float) m_mbBufBegin * 100 / m_mbBufLen;
		return new DecimalFormat("#0.0").format(fPercent) + "%";
	}

	public String getFirstLineText() {
		return m_lines.size() > 0 ? m_lines.get(0) : "";
	}

	public String getSecondLineText() {
		return m_lines.size() > 1 ? m_lines.get(1) : "";
	}

	public int getM_mbBufBegin() {
		return m_mbBufBegin;
	}

	public void setM_mbBufBegin(int begin) {
		m_mbBufBegin = charStart(begin);
	}

	public void setM_mbBufEnd(int end) {
		m_mbBufEnd = charStart(end);
	}

	public int getM_mbBufLen() {
		return m_mbBufLen;
	}

	public void setM_fontSize(int size) {
		m_fontSize = size;
		mPaint.setTextSize(size);
		relayout();
	}

	/** Extra space between lines, as a fraction of the font size. */
	public void setLineSpacing(float spacing) {
		lineSpacing = spacing;
		relayout();
	}

	public void setM_textColor(int color) {
		m_textColor = color;
	}

	public void setM_bgColor(int color) {
		m_bgColor = color;
	}

	/** The next draw lays the page out again from m_mbBufBegin. */
	private void relayout() {
		// The bottom strip, one line high, holds the percent.
		int visibleHeight = mHeight - 2 * marginHeight - m_fontSize;
		mLineCount = Math.max(1, (int) (visibleHeight / (m_fontSize * (1 + lineSpacing))));
		m_lines.clear();
	}

	/** Clamps an offset into the file and moves it off UTF-8 continuation bytes. */
	private int charStart(int pos) {
		pos = Math.max(0, Math.min(pos, m_mbBufLen));
		while (pos < m_mbBufLen && (m_mbBuf[pos] & 0xC0) == 0x80) {
			pos++;
		}
		return pos;
	}

	/** The lines of one paragraph, which is left without its line break. */
	private Vector<String> breakLines(String paragraph) {
		Vector<String> lines = new Vector<String>();
		if (paragraph.length() == 0) {
			lines.add(paragraph);
		}
		while (paragraph.length() > 0) {
			int n = Math.max(1, mPaint.breakText(paragraph, true, mWidth - 2 * marginWidth, null));
			lines.add(paragraph.substring(0, n));
			paragraph = paragraph.substring(n);
		}
		return lines;
	}

	private static int lineBreakLength(byte[] buf, int start, int end) {
		int n = 0;
		if (end > start && buf[end - 1] == '\n') {
			n++;
			if (end - 1 > start && buf[end - 2] == '\r') {
				n++;
			}
		}
		return n;
	}

	/** Lays out lines from m_mbBufEnd and moves it past the last whole line that fits. */
	private Vector<String> pageDown() {
		Vector<String> lines = new Vector<String>();
		while (lines.size() < mLineCount && m_mbBufEnd < m_mbBufLen) {
			int start = m_mbBufEnd;
			int end = start;
			while (end < m_mbBufLen && m_mbBuf[end++] != '\n') {
			}
			int textEnd = end - lineBreakLength(m_mbBuf, start, end);
			Vector<String> paragraph = breakLines(new String(m_mbBuf, start, textEnd - start, UTF8));
			m_mbBufEnd = end;
			int room = mLineCount - lines.size();
			if (paragraph.size() > room) {
				// The page ends inside this paragraph: the rest starts the next page.
				StringBuilder rest = new StringBuilder();
				for (int i = room; i < paragraph.size(); i++) {
					rest.append(paragraph.get(i));
				}
				m_mbBufEnd = textEnd - rest.toString().getBytes(UTF8).length;
				paragraph.setSize(room);
			}
			lines.addAll(paragraph);
		}
		return lines;
	}

	/** Moves m_mbBufBegin back by one page's lines, from whole paragraphs before it. */
	private void pageUp() {
		Vector<Integer> lineBytes = new Vector<Integer>();
		int pos = m_mbBufBegin;
		while (lineBytes.size() < mLineCount && pos > 0) {
			int end = pos;
			int start = end - lineBreakLength(m_mbBuf, 0, end);
			while (start > 0 && m_mbBuf[start - 1] != '\n') {
				start--;
			}
			int textEnd = end - lineBreakLength(m_mbBuf, start, end);
			Vector<String> paragraph = breakLines(new String(m_mbBuf, start, textEnd - start, UTF8));
			Vector<Integer> sizes = new Vector<Integer>();
			for (String line : paragraph) {
				sizes.add(line.getBytes(UTF8).length);
			}
			// The line break belongs to the paragraph's last line.
			sizes.set(sizes.size() - 1, sizes.lastElement() + end - textEnd);
			lineBytes.addAll(0, sizes);
			pos = start;
		}
		while (lineBytes.size() > mLineCount) {
			pos += lineBytes.remove(0);
		}
		m_mbBufBegin = pos;
		m_mbBufEnd = pos;
	}
}
