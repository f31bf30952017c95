/*
 * Downloads a binary link list over HTTP and turns it into LinkItem objects in two passes. The
 * constructor reads the whole response into mpcBuf; GetLinkList splits the big-endian stream into
 * type-length-value records in mTlvChain, then ParseTLVChain decodes each normal or special
 * record's nested name, icon and URL fields into a LinkItem appended to mArrayLinklist. A negative
 * or overlong length ends parsing of that buffer rather than reading out of range.
 */
package com.um.mplayer.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class UMInputStream {
	public final int BUFSIZE = 1024;

	public final int DATA_START = 0x00aabbcc;
	public final int DATA_END = 0x00aabbcc;
	public final int NORMAL_ITEM = 0x1;
	public final int SPECIAL_ITEM = 0x2;
	public final int UPDATE_ITEM = 0x3;
	public final int ITEM_NAME = 0x10;
	public final int ITEM_ICONURL = 0x30;
	public final int ITEM_URL = 0x20;
	private ByteBuffer mpcBuf;
	public ArrayList<LinkItem> mArrayLinklist = null;
	public TLVChain mTlvChain = new TLVChain();
	public Context mContext;

	/**
	 * Blocks the calling thread until the whole response is read; on IOException the error is
	 * printed and mpcBuf stays null, so GetLinkList later finds no records.
	 */
	public UMInputStream(Context context, String strUrl) {
		mContext = context;
		URL myFileUrl = null;
		try {
			LogUtil.LogShow("UMInputStream", "item.", LogUtil.DEBUG);
			LogUtil.LogShow("UMInputStream", "item.size()=" + mTlvChain.size(),
					LogUtil.DEBUG);
			mArrayLinklist = new ArrayList<LinkItem>();
			myFileUrl = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFSIZE);
			byte[] tmp = new byte[BUFSIZE];
			int r = 0;
			while (true) {
				r = is.read(tmp);
				if (r == -1)
					break;
				out.write(tmp, 0, r);
			}
			mpcBuf = ByteBuffer.wrap(out.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public UMInputStream() {

	}

	public void GetLinkList() {
		if (mpcBuf != null) {
			int index = 0;
			int iLength = mpcBuf.capacity();
			int iEnd = DATA_END;

			boolean bStart = false;
			// The stream must begin with the DATA_START int; otherwise no records are read.
			if (mpcBuf.remaining() >= 4) {
				index = mpcBuf.getInt();

				if (index == DATA_START)
					bStart = true;
			}

			// Read the item records up to the end marker
			if (bStart) {
				LogUtil.LogShow("UMInputStream", "item start", LogUtil.DEBUG);
				// Reads one type int per step and stops at the first int equal to DATA_END, when
				// fewer than four bytes remain, or once a bad length has moved the position to the
				// limit.
				while (mpcBuf.remaining() >= 4
						&& mpcBuf.arrayOffset() < iLength
						&& (index = mpcBuf.getInt()) != iEnd) {

					// An unrecognised type consumes only its four type bytes, so the next int is
					// read as another type. UPDATE_ITEM records are stored in the chain, but
					// ParseTLVChain skips them.
					switch (index) {
					case NORMAL_ITEM:
					case SPECIAL_ITEM:
					case UPDATE_ITEM:
						LogUtil.LogShow("UMInputStream", "item NORMAL_ITEM",
								LogUtil.DEBUG);
						int iLen = readLength(mpcBuf);
						if (iLen < 0) {
							mpcBuf.position(mpcBuf.limit());
							break;
						}
						LogUtil.LogShow("UMInputStream", "item NORMAL_ITEM = "
								+ iLen, LogUtil.DEBUG);
						byte[] bits = new byte[iLen];
						mpcBuf.get(bits);
						try {
							mTlvChain.addBytes(index, bits);
						} catch (IOException e) {
							e.printStackTrace();
						}
						break;
					}

				}
			}
		}
		// mpcBuf's position is not reset, so a second call reads no records, yet ParseTLVChain
		// walks the whole chain again and appends its items a second time.
		ParseTLVChain();
	}

	public void ParseTLVChain() {
		if (mTlvChain != null) {
			int iSize = mTlvChain.size();
			TLV tlv = null;
			for (int i = 0; i < iSize; i++) {
				tlv = (TLV) mTlvChain.get(i);
				switch (tlv.getType()) {
				case NORMAL_ITEM:
					ParseBufferItem(ByteBuffer.wrap(tlv.getValue()), true);
					break;
				case SPECIAL_ITEM:
					ParseBufferItem(ByteBuffer.wrap(tlv.getValue()), false);
					break;
				default:
					break;
				}
			}
		}
	}

	public LinkItem ParseItem(byte[] value) {
		int index = 0;
		int iLength = value.length;
		LinkItem item = new LinkItem();

		while (index < iLength) {

		}
		return item;
	}

	/**
	 * A non-null buf always yields exactly one LinkItem, even if no field matched, and a repeated
	 * field type overwrites the earlier value; ParseTLVChain passes true for NORMAL_ITEM and false
	 * for SPECIAL_ITEM.
	 */
	public void ParseBufferItem(ByteBuffer buf, boolean bNor) {
		LinkItem item = null;
		if (buf != null) {
			item = new LinkItem();
			item.setNormal(bNor);

			while (buf.remaining() >= 4) {
				int itype = buf.getInt();
				switch (itype) {
				// Example: the ints 0x10 and 3 followed by three bytes set linkName from those
				// bytes decoded as UTF-8.
				case ITEM_NAME:
					int ilength = readLength(buf);
					if (ilength < 0) {
						buf.position(buf.limit());
						break;
					}
					byte[] byteDest = new byte[ilength];
					buf.get(byteDest);
					item.setLinkName(ByteUtil
							.getString(byteDest, "utf-8"));
					LogUtil.LogShow("UMInputStream", "item name = "
							+ ByteUtil.getString(byteDest, "utf-8"),
							LogUtil.DEBUG);
					break;
				case ITEM_ICONURL:
					int iiconLength = readLength(buf);
					if (iiconLength < 0) {
						buf.position(buf.limit());
						break;
					}
					byte[] iconbyteDest = new byte[iiconLength];
					buf.get(iconbyteDest);
					item.setIconUrl(ByteUtil.getString(iconbyteDest,
							"utf-8"));
					LogUtil.LogShow("UMInputStream", "item icon = "
							+ ByteUtil.getString(iconbyteDest, "utf-8"),
							LogUtil.DEBUG);
					break;
				case ITEM_URL:
					int iurlLength = readLength(buf);
					if (iurlLength < 0) {
						buf.position(buf.limit());
						break;
					}
					byte[] urlbyteDest = new byte[iurlLength];
					buf.get(urlbyteDest);
					item.setlinkUrl(ByteUtil
							.getString(urlbyteDest, "utf-8"));
					LogUtil.LogShow("UMInputStream", "item url = "
							+ ByteUtil.getString(urlbyteDest, "utf-8"),
							LogUtil.DEBUG);
					break;
				default:
					break;
				}
			}
		}
		if (item != null) {
			mArrayLinklist.add(item);
		}
	}

	/**
	 * Consumes a four-byte length and returns it, or returns -1 when fewer than four bytes remain
	 * (consuming nothing) or when the length is negative or exceeds what is left, e.g. 12 with 10
	 * bytes remaining.
	 */
	private static int readLength(ByteBuffer buf) {
		if (buf.remaining() < 4) {
			return -1;
		}
		int len = buf.getInt();
		if (len < 0 || len > buf.remaining()) {
			return -1;
		}
		return len;
	}

	public class LinkItem {
		public String IconUrl;
		public String linkUrl;
		public String linkName;
		public boolean bNor = true;

		public void setIconUrl(String IconUrl) {
			this.IconUrl = IconUrl;
		}

		public String getIconUrl() {
			return IconUrl;
		}

		public void setlinkUrl(String linkUrl) {
			this.linkUrl = linkUrl;
		}

		public String getlinkUrl() {
			return linkUrl;
		}

		public void setLinkName(String strname) {
			this.linkName = strname;
		}

		public String getLinkName() {
			return linkName;
		}

		public void setNormal(boolean bnor) {
			this.bNor = bnor;
		}

		public boolean IsNormalItem() {
			return bNor;
		}
	}
}
