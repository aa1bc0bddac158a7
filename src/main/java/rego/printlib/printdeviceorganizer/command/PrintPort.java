/*
 * Implements an 8-byte block cipher over four 16-bit words with a fixed 64-entry key table, its
 * exact inverse, and a routine that turns the current time into a 13-byte code. The constructor
 * fills the static table K, which every cipher call reads, so an instance must be built before any
 * enciphering. GetEncipherCodeV2 passes a time-derived block through _Encipher twice and keeps the
 * unenciphered block in m_btCode.
 */
package rego.printlib.printdeviceorganizer.command;

/**
 *打印加密
 */
public class PrintPort {
	/**
	 * Holds the 8 plain bytes from the latest GetEncipherCodeV2 call; all zero until then.
	 */
	public byte[] m_btCode;
	/**
	 * Static, so one table serves every instance; each constructor refills it with the same
	 * values, and it is null until the first instance exists.
	 */
	static public int[] K;
	
	PrintPort() {
		K = new int[64];
		_InitUserKey();
		m_btCode = new byte[8];
	}

	/**
	 * All 64 entries are read: rounds 0 to 15 use K[round*4+0..3], reaching index 63, and the
	 * extra mixing steps index with a 6-bit mask.
	 */
	void _InitUserKey() {
		for (int i = 0; i < 63; i++) {
			K[i] = 0x7a7a;
		}
		K[63] = 0xe27a;
	}
	
	// Rotates the low 16 bits of src left by bpos bits
	public int rotlFixed16(int src, int bpos) {
		// Masking first reduces an overflowed sum mod 65536, but the left shift can still leave
		// bits above bit 15 in the result, so every caller masks it again with 0xFFFF.
		src = src & 0xffff;		
		return (int)(src >> (16 - bpos) | src << bpos);
	}
	
	// Rotates the low 16 bits of src right by bpos bits
	public int rotrFixed16(int src, int bpos) {
		src = src & 0xffff;
		return (int)(src << (16 - bpos) | src >> bpos);
	}
	
	/**
	 * Reads plain as four little-endian 16-bit words (plain[0]=0x34, plain[1]=0x12 gives
	 * para[0]=0x1234). Each of the 16 rounds adds to one word a bit-select of two other words,
	 * chosen by the third, plus a key word, then rotates it left by 1, 2, 3 or 5. Both arrays need
	 * at least 8 bytes.
	 */
	void _Encipher(byte[] plain, byte[] cipher) {
		int[] para = new int[4];
		para[0] = ((plain[1] & 0xFF) << 8) | (plain[0] & 0xFF);
		para[1] = ((plain[3] & 0xFF) << 8) | (plain[2] & 0xFF);
		para[2] = ((plain[5] & 0xFF) << 8) | (plain[4] & 0xFF);
		para[3] = ((plain[7] & 0xFF) << 8) | (plain[6] & 0xFF);
		int tmpx;

		for (int round = 0; round < 16; round++) {
			tmpx = (para[0] + ((~para[3] & para[1]) + (para[2] & para[3]) + K[round * 4 + 0]));
			para[0] = rotlFixed16(tmpx, 1) & 0xFFFF;

			tmpx = (para[1] + ((~para[0] & para[2]) + (para[3] & para[0]) + K[round * 4 + 1]));
			para[1] = rotlFixed16 (tmpx, 2) & 0xFFFF;

			tmpx = (para[2] + ((~para[1] & para[3]) + (para[0] & para[1]) + K[round * 4 + 2]));
			para[2] = rotlFixed16(tmpx, 3) & 0xFFFF;

			tmpx = (para[3] + ((~para[2] & para[0]) + (para[1] & para[2]) + K[round * 4 + 3]));
			para[3] = rotlFixed16(tmpx, 5) & 0xFFFF;

			// After rounds 4 and 10 each word also gains a key entry picked by the low 6 bits of
			// the word updated just before it, so that index depends on the data.
			if (4 == round || 10 == round) {
				// 处理约束条件
				para[0] = (int) (para[0] + K[para[3] & 0x3F]) & 0xFFFF;
				para[1] = (int) (para[1] + K[para[0] & 0x3F]) & 0xFFFF;
				para[2] = (int) (para[2] + K[para[1] & 0x3F]) & 0xFFFF;
				para[3] = (int) (para[3] + K[para[2] & 0x3F]) & 0xFFFF;
			}
		}
		cipher[0] = (byte) (para[0] & 0xFF);
		cipher[1] = (byte) ((para[0] >> 8) & 0xFF);
		cipher[2] = (byte) (para[1] & 0xFF);
		cipher[3] = (byte) ((para[1] >> 8) & 0xFF);
		cipher[4] = (byte) (para[2] & 0xFF);
		cipher[5] = (byte) ((para[2] >> 8) & 0xFF);
		cipher[6] = (byte) (para[3] & 0xFF);
		cipher[7] = (byte) ((para[3] >> 8 )& 0xFF);
	}

	/**
	 * Runs rounds 15 down to 0, undoing the extra step of rounds 10 and 4 first and then the four
	 * updates in reverse: rotate right by the same amount and subtract the same term, rebuilt from
	 * words that hold the values _Encipher used.
	 */
	void _Decipher(byte[] cipher, byte[] plain) {
		int[] para = new int[4];
		para[0] = ((cipher[1] & 0xFF) << 8) | (cipher[0] & 0xFF);
		para[1] = ((cipher[3] & 0xFF) << 8) | (cipher[2] & 0xFF);
		para[2] = ((cipher[5] & 0xFF) << 8) | (cipher[4] & 0xFF);
		para[3] = ((cipher[7] & 0xFF) << 8) | (cipher[6] & 0xFF);
		int tmpx;
		for (int round = 15; round >= 0; round--) {
			if (4 == round || 10 == round) {
				// 处理约束条件
				para[3] = (para[3] - K[para[2] & 0x3F]) & 0xFFFF;
				para[2] = (para[2] - K[para[1] & 0x3F]) & 0xFFFF;
				para[1] = (para[1] - K[para[0] & 0x3F]) & 0xFFFF;
				para[0] = (para[0] - K[para[3] & 0x3F]) & 0xFFFF;
			}
			tmpx = rotrFixed16(para[3], 5);
			tmpx &= 0xFFFF;
			para[3] = (tmpx - ((~para[2] & para[0]) + (para[1] & para[2]) + K[round * 4 + 3] )) & 0xFFFF;
			tmpx = rotrFixed16(para[2], 3);
			tmpx &= 0xFFFF;
			para[2] = (tmpx - ((~para[1] & para[3]) + (para[0] & para[1]) + K[round * 4 + 2])) & 0xFFFF;
			tmpx = rotrFixed16(para[1], 2);
			tmpx &= 0xFFFF;
			para[1] = (tmpx - ((~para[0] & para[2]) + (para[3] & para[0]) + K[round * 4 + 1])) & 0xFFFF;
			tmpx = rotrFixed16(para[0], 1);
			tmpx &= 0xFFFF;
			para[0] = (tmpx - ((~para[3] & para[1]) + (para[2] & para[3]) + K[round * 4 + 0])) & 0xFFFF;
		}
		plain[0] = (byte) (para[0] & 0xFF);
		plain[1] = (byte) ((para[0] >> 8) & 0xFF);
		plain[2] = (byte) (para[1] & 0xFF);
		plain[3] = (byte) ((para[1] >> 8) & 0xFF);
		plain[4] = (byte) (para[2] & 0xFF);
		plain[5] = (byte) ((para[2] >> 8) & 0xFF);
		plain[6] = (byte) (para[3] & 0xFF);
		plain[7] = (byte) ((para[3] >> 8) & 0xFF);
	}
	
	/**
	 * Returns 5 fixed header bytes followed by the time block enciphered twice, 13 bytes in all,
	 * and overwrites m_btCode.
	 */
	public byte[] GetEncipherCodeV2() {
		byte[] encipher = new byte[13];
		encipher[0] = 31;
		encipher[1] = 12;
		encipher[2] = 29;
		encipher[3] = 47;
		encipher[4] = 62;
		
		byte[] plain = new byte[8];
		byte[] cipher = new byte[8];
		byte[] pke = new byte[8];  
		
		long ct = System.currentTimeMillis();
		// Only the low 32 bits of the millisecond clock are used, high byte first, and then
		// repeated: a low part of 0x0A0B0C0D gives 0A 0B 0C 0D 0A 0B 0C 0D.
		pke[0] = (byte) ((ct >> 24) & 0xFF);
		pke[1] = (byte) ((ct >> 16) & 0xFF);
		pke[2] = (byte) ((ct >> 8) & 0xFF);
		pke[3] = (byte) ((ct) & 0xFF);
		pke[4] = pke[0];
		pke[5] = pke[1];
		pke[6] = pke[2];
		pke[7] = pke[3];

		_Encipher(pke, plain);
		_Encipher(plain, cipher);
		for (int i = 0; i < 8; i++) {
			encipher[i + 5] = cipher[i];
			m_btCode[i] = pke[i];
		}

		return encipher;
	}

	// 与 8 字节密钥循环异或
	void _Decipher1(byte[]in, byte[] out) {
		// The ASCII text gives the 8 bytes that i % 8 relies on. out must be at least as long as
		// in, and running the output through again gives the input back.
		byte[] mKey = "KEY_0000".getBytes();
		for (int i = 0; i < in.length; i++) {
			int mi = i % 8;	
			out[i] = (byte) (in[i] ^ mKey[mi]);
		}		
	}
	
	public byte[] GetEncipherCodeV1() {		
		return null;
	}
}
