/*
 * Computes an integer square root of a non-negative int by table lookup and correction. sqrt picks
 * a branch by the magnitude of n and shifts n right by an even count so the table index falls
 * within 0..255. It then rescales the entry by a matching shift and, for n of 65536 or more,
 * applies one or two Newton steps. refine finally moves the estimate by at most one toward the
 * candidate whose square is nearest n, so the result is rounded by squared distance rather than
 * always rounded down. Negative input throws ArithmeticException.
 */
package unnamed;

public class IntSqrt
{
	// nudges the estimate x by one step towards the square root of n
	static private int refine(int n, int x){
	    // Compares n with the squares of x-1, x and x+1. distX is |x²-n|, distBelow expands to
	    // |n-(x-1)²|, and distAbove to (x+1)²-n, which is used without taking an absolute value.
	    int xx = x * x;

	    int distX = xx - n;
	    if (distX < 0) distX = -distX;

	    int twoX = x << 1;

	    int distBelow = n - xx + twoX - 1;
	    if (distBelow < 0) distBelow = -distBelow;

	    int distAbove = xx + twoX + 1 - n;

	    // Returns the candidate whose square is closest. A tie between x-1 and x+1 picks x-1, and
	    // a tie between x and x+1 keeps x. For n=8 and x=2: distX=4, distBelow=7 and distAbove=1,
	    // so 3 is returned.
	    if (distX > distBelow)
	    {
	        return distBelow > distAbove ? x + 1 : x - 1;
	    }

	    return distX > distAbove ? x + 1 : x;
	}

    /**
     * Returns n for positive input and -n otherwise, so 0 gives 0.
     */
    public static int abs(int n)
    {
        if (n > 0)
        {
             return n;
        }else
        {
             return -n;
        }
    }
	/**
	 * Filled once by the static initializer; index 0 is never assigned and keeps Java's default of
	 * 0. sqrt reads entries only through shifts that scale them to the range of the current
	 * branch.
	 */
	static final int [] sqrtTable;

    static {
    	
      // Entries never decrease as the index grows, so a larger n within one branch never gets a
      // smaller starting estimate.
      sqrtTable= new int [256];
	  sqrtTable[1] = 16;
	  sqrtTable[2] = 22;
	  sqrtTable[3] = 27;
	  sqrtTable[4] = 32;
	  sqrtTable[5] = 35;
	  sqrtTable[6] = 39;
	  sqrtTable[7] = 42;
	  sqrtTable[8] = 45;
  	  sqrtTable[9] = 48;
	  sqrtTable[10] = 50;
	  sqrtTable[11] = 53;
      sqrtTable[12] = 55;
	  sqrtTable[13] = 57;
	  sqrtTable[14] = 59;
	  sqrtTable[15] = 61;
	  sqrtTable[16] = 64;
	  sqrtTable[17] = 65;
	  sqrtTable[18] = 67;
	  sqrtTable[19] = 69;
	  sqrtTable[20] = 71;
	  sqrtTable[21] = 73;
	  sqrtTable[22] = 75;
	  sqrtTable[23] = 76;
	  sqrtTable[24] = 78;
	  sqrtTable[25] = 80;
	  sqrtTable[26] = 81;
	  sqrtTable[27] = 83;
	  sqrtTable[28] = 84;
	  sqrtTable[29] = 86;
	  sqrtTable[30] = 87;
	  sqrtTable[31] = 89;
	  sqrtTable[32] = 90;
	  sqrtTable[33] = 91;
	  sqrtTable[34] = 93;
	  sqrtTable[35] = 94;
	  sqrtTable[36] = 96;
	  sqrtTable[37] = 97;
	  sqrtTable[38] = 98;
	  sqrtTable[39] = 99;
	  sqrtTable[40] = 101;
	  sqrtTable[41] = 102;
	  sqrtTable[42] = 103;
	  sqrtTable[43] = 104;
	  sqrtTable[44] = 106;
	  sqrtTable[45] = 107;
	  sqrtTable[46] = 108;
	  sqrtTable[47] = 109;
	  sqrtTable[48] = 110;
	  sqrtTable[49] = 112;
	  sqrtTable[50] = 113;
	  sqrtTable[51] = 114;
      sqrtTable[52] = 115;
	  sqrtTable[53] = 116;
	  sqrtTable[54] = 117;
	  sqrtTable[55] = 118;
	  sqrtTable[56] = 119;
	  sqrtTable[57] = 120;
	  sqrtTable[58] = 121;
	  sqrtTable[59] = 122;
	  sqrtTable[60] = 123;
	  sqrtTable[61] = 124;
	  sqrtTable[62] = 125;
	  sqrtTable[63] = 126;
	  sqrtTable[64] = 128;
	  sqrtTable[65] = 128;
	  sqrtTable[66] = 129;
	  sqrtTable[67] = 130;
	  sqrtTable[68] = 131;
	  sqrtTable[69] = 132;
	  sqrtTable[70] = 133;
	  sqrtTable[71] = 134;
	  sqrtTable[72] = 135;
	  sqrtTable[73] = 136;
	  sqrtTable[74] = 137;
	  sqrtTable[75] = 138;
	  sqrtTable[76] = 139;
	  sqrtTable[77] = 140;
	  sqrtTable[78] = 141;
	  sqrtTable[79] = 142;
	  sqrtTable[80] = 143;
	  sqrtTable[81] = 144;
	  sqrtTable[82] = 144;
	  sqrtTable[83] = 145;
      sqrtTable[84] = 146;
	  sqrtTable[85] = 147;
	  sqrtTable[86] = 148;
	  sqrtTable[87] = 149;
	  sqrtTable[88] = 150;
	  sqrtTable[89] = 150;
	  sqrtTable[90] = 151;
	  sqrtTable[91] = 152;
	  sqrtTable[92] = 153;
	  sqrtTable[93] = 154;
	  sqrtTable[94] = 155;
	  sqrtTable[95] = 155;
	  sqrtTable[96] = 156;
	  sqrtTable[97] = 157;
	  sqrtTable[98] = 158;
	  sqrtTable[99] = 159;
	  sqrtTable[100] = 160;
	  sqrtTable[101] = 160;
	  sqrtTable[102] = 161;
	  sqrtTable[103] = 162;
	  sqrtTable[104] = 163;
	  sqrtTable[105] = 163;
	  sqrtTable[106] = 164;
	  sqrtTable[107] = 165;
	  sqrtTable[108] = 166;
	  sqrtTable[109] = 167;
	  sqrtTable[110] = 167;
	  sqrtTable[111] = 168;
	  sqrtTable[112] = 169;
	  sqrtTable[113] = 170;
	  sqrtTable[114] = 170;
	  sqrtTable[115] = 171;
	  sqrtTable[116] = 172;
	  sqrtTable[117] = 173;
	  sqrtTable[118] = 173;
	  sqrtTable[119] = 174;
	  sqrtTable[120] = 175;
	  sqrtTable[121] = 176;
	  sqrtTable[122] = 176;
	  sqrtTable[123] = 177;
	  sqrtTable[124] = 178;
	  sqrtTable[125] = 178;
	  sqrtTable[126] = 179;
	  sqrtTable[127] = 180;
	  sqrtTable[128] = 181;
	  sqrtTable[129] = 181;
	  sqrtTable[130] = 182;
	  sqrtTable[131] = 183;
	  sqrtTable[132] = 183;
	  sqrtTable[133] = 184;
	  sqrtTable[134] = 185;
	  sqrtTable[135] = 185;
	  sqrtTable[136] = 186;
	  sqrtTable[137] = 187;
	  sqrtTable[138] = 187;
	  sqrtTable[139] = 188;
	  sqrtTable[140] = 189;
	  sqrtTable[141] = 189;
	  sqrtTable[142] = 190;
	  sqrtTable[143] = 191;
	  sqrtTable[144] = 192;
	  sqrtTable[145] = 192;
	  sqrtTable[146] = 193;
	  sqrtTable[147] = 193;
	  sqrtTable[148] = 194;
	  sqrtTable[149] = 195;
	  sqrtTable[150] = 195;
      sqrtTable[151] = 196;
	  sqrtTable[152] = 197;
	  sqrtTable[153] = 197;
	  sqrtTable[154] = 198;
	  sqrtTable[155] = 199;
	  sqrtTable[156] = 199;
	  sqrtTable[157] = 200;
	  sqrtTable[158] = 201;
	  sqrtTable[159] = 201;
	  sqrtTable[160] = 202;
	  sqrtTable[161] = 203;
	  sqrtTable[162] = 203;
	  sqrtTable[163] = 204;
	  sqrtTable[164] = 204;
	  sqrtTable[165] = 205;
	  sqrtTable[166] = 206;
	  sqrtTable[167] = 206;
	  sqrtTable[168] = 207;
	  sqrtTable[169] = 208;
	  sqrtTable[170] = 208;
	  sqrtTable[171] = 209;
	  sqrtTable[172] = 209;
	  sqrtTable[173] = 210;
	  sqrtTable[174] = 211;
	  sqrtTable[175] = 211;
	  sqrtTable[176] = 212;
	  sqrtTable[177] = 212;
	  sqrtTable[178] = 213;
	  sqrtTable[179] = 214;
	  sqrtTable[180] = 214;
	  sqrtTable[181] = 215;
	  sqrtTable[182] = 215;
	  sqrtTable[183] = 216;
	  sqrtTable[184] = 217;
	  sqrtTable[185] = 217;
	  sqrtTable[186] = 218;
	  sqrtTable[187] = 218;
	  sqrtTable[188] = 219;
	  sqrtTable[189] = 219;
	  sqrtTable[190] = 220;
	  sqrtTable[191] = 221;
	  sqrtTable[192] = 221;
      sqrtTable[193] = 222;
	  sqrtTable[194] = 222;
	  sqrtTable[195] = 223;
	  sqrtTable[196] = 224;
	  sqrtTable[197] = 224;
	  sqrtTable[198] = 225;
	  sqrtTable[199] = 225;
	  sqrtTable[200] = 226;
	  sqrtTable[201] = 226;
	  sqrtTable[202] = 227;
	  sqrtTable[203] = 227;
	  sqrtTable[204] = 228;
	  sqrtTable[205] = 229;
	  sqrtTable[206] = 229;
	  sqrtTable[207] = 230;
	  sqrtTable[208] = 230;
	  sqrtTable[209] = 231;
	  sqrtTable[210] = 231;
	  sqrtTable[211] = 232;
	  sqrtTable[212] = 232;
	  sqrtTable[213] = 233;
	  sqrtTable[214] = 234;
	  sqrtTable[215] = 234;
	  sqrtTable[216] = 235;
	  sqrtTable[217] = 235;
	  sqrtTable[218] = 236;
	  sqrtTable[219] = 236;
	  sqrtTable[220] = 237;
	  sqrtTable[221] = 237;
	  sqrtTable[222] = 238;
	  sqrtTable[223] = 238;
	  sqrtTable[224] = 239;
	  sqrtTable[225] = 240;
	  sqrtTable[226] = 240;
	  sqrtTable[227] = 241;
	  sqrtTable[228] = 241;
	  sqrtTable[229] = 242;
	  sqrtTable[230] = 242;
	  sqrtTable[231] = 243;
	  sqrtTable[232] = 243;
	  sqrtTable[233] = 244;
	  sqrtTable[234] = 244;
	  sqrtTable[235] = 245;
	  sqrtTable[236] = 245;
	  sqrtTable[237] = 246;
	  sqrtTable[238] = 246;
	  sqrtTable[239] = 247;
	  sqrtTable[240] = 247;
	  sqrtTable[241] = 248;
	  sqrtTable[242] = 248;
	  sqrtTable[243] = 249;
	  sqrtTable[244] = 249;
	  sqrtTable[245] = 250;
	  sqrtTable[246] = 250;
	  sqrtTable[247] = 251;
	  sqrtTable[248] = 251;
	  sqrtTable[249] = 252;
	  sqrtTable[250] = 252;
	  sqrtTable[251] = 253;
	  sqrtTable[252] = 253;
	  sqrtTable[253] = 254;
	  sqrtTable[254] = 254;
	  sqrtTable[255] = 255;
    }

    static int sqrt(int n)
    {
        int result;
        int x;
        // The nested tests split n into bit ranges from 2^30 down to 2^8, so exactly one lookup
        // runs for any input.
        if (n >= 65536)
        {
            if (n >= 16777216)
            {
                if (n >= 268435456)
                {
                    if (n >= 1073741824)
                    {
                        // Here the index n>>24 lies in 64..127 and the entry is shifted left by 8.
                        // Each lower branch takes 2 off the index shift and 1 off the entry shift,
                        // down to an index shift of 0 with the entry shifted right by 4.
                        x = sqrtTable[n >> 24] << 8;
                    }
                    else
                    {
                        x = sqrtTable[n >> 22] << 7;
                    }
                }
                else
                {
                    if (n >= 67108864)
                    {
                        x = sqrtTable[n >> 20] << 6;
                    }
                    else
                    {
                        x = sqrtTable[n >> 18] << 5;
                    }
                }
                // Each Newton step averages x with n/x; adding 1 before the halving rounds the
                // average up.
                x = (x + 1 + (n / x)) >> 1;
                x = (x + 1 + (n / x)) >> 1;
                result = refine(n, x);
            }
            else
            {
                if (n >= 1048576)
                {
                    if (n >= 4194304)
                    {
                        x = sqrtTable[n >> 16] << 4;
                    }
                    else
                    {
                        x = sqrtTable[n >> 14] << 3;
                    }
                }
                else
                {
                if (n >= 262144)
                    x = sqrtTable[n >> 12] << 2;
                else
                    x = sqrtTable[n >> 10] << 1;
                }
                // For n=1000000: the index is 1000000>>12=244, the entry 249<<2 gives 996, and
                // 1000000/996=1004, so the step gives (996+1+1004)>>1=1000, which refine keeps.
                x = (x + 1 + (n / x)) >> 1;
                result = refine(n, x);
            }
        }
        else
        {
            // Below 65536 no Newton step runs, and the rescaled lookup is corrected by refine
            // alone.
            if (n >= 256)
            {
                if (n >= 4096)
                {
                    if (n >= 16384)
                        x = (sqrtTable[n >> 8]) + 1;
                    else
                        x = ((sqrtTable[n >> 6]) >> 1) + 1;
                }
                else
                {
                    if (n >= 1024)
                        x = ((sqrtTable[n >> 4]) >> 2) + 1;
                    else
                        x = ((sqrtTable[n >> 2]) >> 3) + 1;
                }
                result = refine(n, x);
            }
            else
            {
                // For n=0 the entry at index 0 is 0 and refine(0,0) returns 0. For n=100 the entry
                // 160>>4 gives 10, which refine keeps because distX is 0.
                if (n >= 0)
                {
                    x = (sqrtTable[n]) >> 4;
                    result = refine(n, x);
                }
                else
                {
                    // Negative input is rejected rather than producing a root.
                    throw new ArithmeticException("Bad Input");
                }
            }
        }

        return result;
    }
}
