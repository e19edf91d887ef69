/*
 * Declares int constants and int arrays as static members with no methods, so every value is set
 * when the class loads and nothing in this class changes it afterwards. The INDEX_ constants are
 * small non-negative numbers from 0 to 0x7e, and many names share one value. Each ATTR_IDS_ array
 * lists distinct ints in ascending numeric order, and several values appear in more than one
 * array. Because the INDEX_ fields are compile-time constants, other classes hold copies of their
 * values and see a change only after they are recompiled, while the arrays are read through their
 * fields at run time.
 */
package app.res;

/**
 * Declared final and holding only static members, so it cannot be subclassed and has no instance
 * state.
 */
public final class StyleableIds {

    /**
     * Values follow the letters only loosely: INDEX_A, INDEX_B and INDEX_C are 3, 4 and 5, while
     * INDEX_E restarts at 0, so a value cannot be predicted from its name.
     */
    public static final int INDEX_A = 0x0003;
    /**
     * INDEX_A0 through INDEX_J0 take the consecutive values 0x75 to 0x7e (117 to 126), and 0x7e is
     * the largest value of any INDEX_ constant here.
     */
    public static final int INDEX_A0 = 0x0075;
    /**
     * INDEX_A1 equals INDEX_D2 (both 0x000e), so the two cannot both label cases of one switch,
     * because Java rejects duplicate case constants at compile time.
     */
    public static final int INDEX_A1 = 0x000e;
    /**
     * INDEX_A2 through INDEX_E2 count 0x0b to 0x0f, then INDEX_G2 drops to 0 and INDEX_H2 jumps to
     * 2, after which the 2-suffixed uppercase names climb by one per letter up to 0x14 at
     * INDEX_Z2.
     */
    public static final int INDEX_A2 = 0x000b;
    public static final int INDEX_B = 0x0004;
    public static final int INDEX_B0 = 0x0076;
    public static final int INDEX_B1 = 0x000f;
    public static final int INDEX_B2 = 0x000c;
    public static final int INDEX_C = 0x0005;
    public static final int INDEX_C0 = 0x0077;
    public static final int INDEX_C1 = 0x0010;
    public static final int INDEX_C2 = 0x000d;
    public static final int INDEX_D0 = 0x0078;
    public static final int INDEX_D1 = 0x0011;
    public static final int INDEX_D2 = 0x000e;
    /**
     * From here INDEX_E, INDEX_F and INDEX_G give 0, 1 and 2; the value 0 is shared by more than
     * twenty names in this class, so a value of 0 alone does not say which name produced it.
     */
    public static final int INDEX_E = 0x0000;
    public static final int INDEX_E0 = 0x0079;
    public static final int INDEX_E1 = 0x0012;
    public static final int INDEX_E2 = 0x000f;
    public static final int INDEX_F = 0x0001;
    public static final int INDEX_F0 = 0x007a;
    public static final int INDEX_F1 = 0x0013;
    public static final int INDEX_G = 0x0002;
    public static final int INDEX_G0 = 0x007b;
    public static final int INDEX_G1 = 0x0014;
    public static final int INDEX_G2 = 0x0000;
    public static final int INDEX_H = 0x0003;
    public static final int INDEX_H0 = 0x007c;
    public static final int INDEX_H1 = 0x0015;
    public static final int INDEX_H2 = 0x0002;
    public static final int INDEX_I = 0x0004;
    public static final int INDEX_I0 = 0x007d;
    public static final int INDEX_I1 = 0x0016;
    public static final int INDEX_I2 = 0x0003;
    public static final int INDEX_J = 0x0005;
    public static final int INDEX_J0 = 0x007e;
    public static final int INDEX_J2 = 0x0004;
    public static final int INDEX_K = 0x0006;
    /**
     * The 1-suffixed uppercase names after INDEX_I1 restart low (INDEX_K1 is 1, INDEX_P1 is 0) and
     * then count from INDEX_V1 at 0 up to INDEX_Z1 at 4.
     */
    public static final int INDEX_K1 = 0x0001;
    public static final int INDEX_K2 = 0x0005;
    public static final int INDEX_L = 0x0007;
    public static final int INDEX_L0 = 0x0000;
    public static final int INDEX_L1 = 0x0005;
    public static final int INDEX_L2 = 0x0006;
    public static final int INDEX_M1 = 0x0007;
    public static final int INDEX_M2 = 0x0007;
    public static final int INDEX_N = 0x0001;
    public static final int INDEX_N0 = 0x0000;
    public static final int INDEX_N1 = 0x0008;
    public static final int INDEX_N2 = 0x0008;
    public static final int INDEX_O = 0x0002;
    public static final int INDEX_O0 = 0x0001;
    public static final int INDEX_O2 = 0x0009;
    public static final int INDEX_P = 0x0003;
    public static final int INDEX_P0 = 0x0002;
    public static final int INDEX_P1 = 0x0000;
    public static final int INDEX_P2 = 0x000a;
    public static final int INDEX_Q0 = 0x0003;
    public static final int INDEX_Q1 = 0x0002;
    public static final int INDEX_Q2 = 0x000b;
    public static final int INDEX_R = 0x0000;
    public static final int INDEX_R2 = 0x000c;
    public static final int INDEX_S = 0x0001;
    public static final int INDEX_S0 = 0x0000;
    public static final int INDEX_S1 = 0x0000;
    public static final int INDEX_S2 = 0x000d;
    public static final int INDEX_T = 0x0002;
    public static final int INDEX_T0 = 0x0001;
    public static final int INDEX_T1 = 0x0001;
    public static final int INDEX_T2 = 0x000e;
    public static final int INDEX_U = 0x0003;
    public static final int INDEX_U0 = 0x0002;
    public static final int INDEX_U2 = 0x000f;
    public static final int INDEX_V0 = 0x0003;
    public static final int INDEX_V1 = 0x0000;
    public static final int INDEX_V2 = 0x0010;
    public static final int INDEX_W = 0x0000;
    public static final int INDEX_W0 = 0x0004;
    public static final int INDEX_W1 = 0x0001;
    public static final int INDEX_W2 = 0x0011;
    public static final int INDEX_X = 0x0001;
    public static final int INDEX_X0 = 0x0005;
    public static final int INDEX_X1 = 0x0002;
    public static final int INDEX_X2 = 0x0012;
    public static final int INDEX_Y = 0x0002;
    public static final int INDEX_Y0 = 0x0006;
    public static final int INDEX_Y1 = 0x0003;
    public static final int INDEX_Y2 = 0x0013;
    public static final int INDEX_Z = 0x0003;
    public static final int INDEX_Z0 = 0x0007;
    public static final int INDEX_Z1 = 0x0004;
    public static final int INDEX_Z2 = 0x0014;
    /**
     * The counting carries over from the end of the uppercase names into the lowercase ones with
     * the suffix one higher: INDEX_Z is 3 and INDEX_a0 is 4, INDEX_Z0 is 7 and INDEX_a1 is 8, and
     * INDEX_Z1 is 4 and INDEX_a2 is 5.
     */
    public static final int INDEX_a0 = 0x0004;
    public static final int INDEX_a1 = 0x0008;
    public static final int INDEX_a2 = 0x0005;
    /**
     * INDEX_a3 is 0x15, one above INDEX_Z2 (0x14), and the 3-suffixed names rise to 0x1d at
     * INDEX_i3 before INDEX_k3 restarts at 0.
     */
    public static final int INDEX_a3 = 0x0015;
    /**
     * The unsuffixed lowercase names from INDEX_b (0) to INDEX_s (0x1c) strictly increase but skip
     * values, for example from INDEX_e at 3 to INDEX_f at 7.
     */
    public static final int INDEX_b = 0x0000;
    public static final int INDEX_b0 = 0x0005;
    public static final int INDEX_b2 = 0x0006;
    public static final int INDEX_b3 = 0x0016;
    public static final int INDEX_c = 0x0001;
    public static final int INDEX_c0 = 0x0006;
    public static final int INDEX_c1 = 0x0000;
    public static final int INDEX_c2 = 0x0007;
    public static final int INDEX_c3 = 0x0017;
    public static final int INDEX_d = 0x0002;
    public static final int INDEX_d1 = 0x0001;
    public static final int INDEX_d2 = 0x0008;
    public static final int INDEX_d3 = 0x0018;
    public static final int INDEX_e = 0x0003;
    public static final int INDEX_e0 = 0x0001;
    public static final int INDEX_e2 = 0x0009;
    public static final int INDEX_e3 = 0x0019;
    public static final int INDEX_f = 0x0007;
    public static final int INDEX_f0 = 0x0002;
    public static final int INDEX_f1 = 0x0000;
    public static final int INDEX_f2 = 0x000a;
    public static final int INDEX_f3 = 0x001a;
    public static final int INDEX_g = 0x0009;
    public static final int INDEX_g0 = 0x0003;
    public static final int INDEX_g1 = 0x0001;
    public static final int INDEX_g2 = 0x000b;
    public static final int INDEX_g3 = 0x001b;
    public static final int INDEX_h = 0x000a;
    public static final int INDEX_h0 = 0x0004;
    public static final int INDEX_h1 = 0x0002;
    public static final int INDEX_h2 = 0x000c;
    public static final int INDEX_h3 = 0x001c;
    public static final int INDEX_i = 0x000c;
    public static final int INDEX_i0 = 0x0005;
    public static final int INDEX_i1 = 0x0003;
    public static final int INDEX_i2 = 0x000d;
    public static final int INDEX_i3 = 0x001d;
    public static final int INDEX_j = 0x000d;
    public static final int INDEX_j0 = 0x0006;
    public static final int INDEX_j1 = 0x0004;
    public static final int INDEX_j2 = 0x000e;
    public static final int INDEX_k = 0x000e;
    public static final int INDEX_k0 = 0x0007;
    public static final int INDEX_k1 = 0x0005;
    public static final int INDEX_k2 = 0x000f;
    public static final int INDEX_k3 = 0x0000;
    public static final int INDEX_l = 0x000f;
    public static final int INDEX_l0 = 0x0008;
    public static final int INDEX_l2 = 0x0010;
    public static final int INDEX_l3 = 0x0004;
    public static final int INDEX_m = 0x0011;
    public static final int INDEX_m0 = 0x0009;
    public static final int INDEX_m1 = 0x0000;
    public static final int INDEX_n = 0x0014;
    public static final int INDEX_n0 = 0x000a;
    public static final int INDEX_n1 = 0x0001;
    public static final int INDEX_n2 = 0x0000;
    public static final int INDEX_n3 = 0x0000;
    public static final int INDEX_o = 0x0016;
    public static final int INDEX_o0 = 0x000b;
    public static final int INDEX_o1 = 0x0002;
    public static final int INDEX_o2 = 0x0001;
    public static final int INDEX_o3 = 0x0001;
    public static final int INDEX_p = 0x0019;
    public static final int INDEX_p0 = 0x000c;
    public static final int INDEX_p1 = 0x0003;
    public static final int INDEX_p2 = 0x0002;
    public static final int INDEX_p3 = 0x0002;
    public static final int INDEX_q = 0x001a;
    public static final int INDEX_q0 = 0x000d;
    public static final int INDEX_q1 = 0x0004;
    public static final int INDEX_q2 = 0x0003;
    public static final int INDEX_r = 0x001b;
    public static final int INDEX_r0 = 0x000e;
    public static final int INDEX_r1 = 0x0005;
    public static final int INDEX_r2 = 0x0004;
    public static final int INDEX_r3 = 0x0000;
    public static final int INDEX_s = 0x001c;
    /**
     * INDEX_s0 jumps from 0x0e at INDEX_r0 to 0x11, and INDEX_v0 then restarts at 0.
     */
    public static final int INDEX_s0 = 0x0011;
    public static final int INDEX_s1 = 0x0006;
    public static final int INDEX_s3 = 0x0001;
    public static final int INDEX_t0 = 0x0012;
    public static final int INDEX_t1 = 0x0007;
    public static final int INDEX_t2 = 0x0000;
    public static final int INDEX_t3 = 0x0002;
    public static final int INDEX_u = 0x0000;
    public static final int INDEX_u1 = 0x0008;
    public static final int INDEX_u2 = 0x0001;
    public static final int INDEX_v0 = 0x0000;
    public static final int INDEX_v1 = 0x0009;
    public static final int INDEX_v2 = 0x0002;
    public static final int INDEX_w = 0x0000;
    public static final int INDEX_w0 = 0x0001;
    public static final int INDEX_w1 = 0x000a;
    public static final int INDEX_w2 = 0x0003;
    /**
     * INDEX_x0, INDEX_y0 and INDEX_z0 jump to 0x3a, 0x56 and 0x74, and INDEX_z0 is one below
     * INDEX_A0 (0x75); likewise INDEX_z1 (0x0d) is one below INDEX_A1 and INDEX_z2 (0x0a) one
     * below INDEX_A2.
     */
    public static final int INDEX_x0 = 0x003a;
    public static final int INDEX_x1 = 0x000b;
    public static final int INDEX_x2 = 0x0004;
    public static final int INDEX_y = 0x0000;
    public static final int INDEX_y0 = 0x0056;
    public static final int INDEX_y1 = 0x000c;
    public static final int INDEX_y2 = 0x0005;
    public static final int INDEX_z = 0x0002;
    public static final int INDEX_z0 = 0x0074;
    public static final int INDEX_z1 = 0x000d;
    public static final int INDEX_z2 = 0x000a;

    /**
     * 29 entries at positions 0 to 28; final fixes only the field, so elements can still be
     * assigned, and any such write is seen by every reader of the field.
     */
    public static final int[] ATTR_IDS_MAIN = {
            0x7f040087, 0x7f04008e, 0x7f04008f, 0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125, 0x7f040126,
            0x7f040127, 0x7f04014e, 0x7f04015e, 0x7f04015f, 0x7f040177, 0x7f0401cf, 0x7f0401d6, 0x7f0401dc,
            0x7f0401dd, 0x7f0401e0, 0x7f0401ed, 0x7f040200, 0x7f04026d, 0x7f0402bc, 0x7f0402ea, 0x7f0402f1,
            0x7f0402f2, 0x7f040341, 0x7f040345, 0x7f0403a0, 0x7f0403ac
    };
    /**
     * One entry, so 0 is its only valid index and any other index throws
     * ArrayIndexOutOfBoundsException; ATTR_IDS_SIMPLE and ATTR_IDS_ICON also hold a single value
     * each.
     */
    public static final int[] ATTR_IDS_PADDING = {
            0x010100b3
    };
    public static final int[] ATTR_IDS_SIMPLE = {
            0x0101013f
    };
    /**
     * Six entries; all except 0x7f0400fc also appear in ATTR_IDS_MAIN, in the same relative order
     * because both arrays are ascending, and each array is its own object, so changing one leaves
     * the other as it was.
     */
    public static final int[] ATTR_IDS_TINT = {
            0x7f040087, 0x7f04008e, 0x7f0400fc, 0x7f0401cf, 0x7f040345, 0x7f0403ac
    };
    /**
     * Eight entries, one starting 0x0101 and seven starting 0x7f04; ascending order places every
     * 0x0101 value before any 0x7f04 value here and in the other mixed arrays.
     */
    public static final int[] ATTR_IDS_DIVIDER = {
            0x010100f2, 0x7f0400bf, 0x7f0400c0, 0x7f040262, 0x7f040263, 0x7f0402b7, 0x7f04031c,
            0x7f04031e
    };
    public static final int[] ATTR_IDS_GRAVITY = {
            0x01010119, 0x7f04032b, 0x7f04039e, 0x7f04039f
    };
    public static final int[] ATTR_IDS_MARGIN = {
            0x01010142, 0x7f04039a, 0x7f04039b, 0x7f04039c
    };
    /**
     * Seven entries, all starting 0x0101; its first value, 0x01010034, is also the first entry of
     * ATTR_IDS_LAYOUT.
     */
    public static final int[] ATTR_IDS_TEXT = {
            0x01010034, 0x0101016d, 0x0101016e, 0x0101016f,
            0x01010170, 0x01010392, 0x01010393
    };
    /**
     * 21 entries; it shares 0x7f0401ba, 0x7f0401c3, 0x7f04036d and 0x7f04038a with
     * ATTR_IDS_TRANSITION.
     */
    public static final int[] ATTR_IDS_LAYOUT = {
            0x01010034, 0x7f040081, 0x7f040082, 0x7f040083, 0x7f040084, 0x7f040085, 0x7f040167,
            0x7f040168, 0x7f040169, 0x7f04016a, 0x7f04016c, 0x7f04016d, 0x7f04016e, 0x7f04016f,
            0x7f0401a4, 0x7f0401ba, 0x7f0401c3, 0x7f040216, 0x7f04025b, 0x7f04036d, 0x7f04038a
    };
    /**
     * 127 entries at positions 0 to 126, the longest array here; 0x7f040000 to 0x7f04000c run
     * without gaps from position 2 to 14, then 0x7f04000d is skipped, so 0x7f04000e sits at
     * position 15 rather than the 16 that subtracting 0x7f040000 and adding 2 would give.
     */
    public static final int[] ATTR_IDS_THEME = {
            0x01010057, 0x010100ae, 0x7f040000, 0x7f040001, 0x7f040002, 0x7f040003, 0x7f040004, 0x7f040005,
            0x7f040006, 0x7f040007, 0x7f040008, 0x7f040009, 0x7f04000a, 0x7f04000b, 0x7f04000c, 0x7f04000e,
            0x7f04000f, 0x7f040010, 0x7f040011, 0x7f040012, 0x7f040013, 0x7f040014, 0x7f040015, 0x7f040016,
            0x7f040017, 0x7f040018, 0x7f040019, 0x7f04001a, 0x7f04001b, 0x7f04001c, 0x7f04001d, 0x7f04001e,
            0x7f04001f, 0x7f040020, 0x7f040024, 0x7f040025, 0x7f040026, 0x7f040027, 0x7f040028, 0x7f040080,
            0x7f0400a7, 0x7f0400b8, 0x7f0400b9, 0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 0x7f0400c2, 0x7f0400c3,
            0x7f0400cf, 0x7f0400d8, 0x7f040104, 0x7f040105, 0x7f040106, 0x7f040107, 0x7f040108, 0x7f040109,
            0x7f04010a, 0x7f040111, 0x7f040112, 0x7f040119, 0x7f040131, 0x7f04015b, 0x7f04015c, 0x7f04015d,
            0x7f040160, 0x7f040162, 0x7f040171, 0x7f040172, 0x7f040174, 0x7f040175, 0x7f040176, 0x7f0401dc,
            0x7f0401eb, 0x7f04025e, 0x7f04025f, 0x7f040260, 0x7f040261, 0x7f040264, 0x7f040265, 0x7f040266,
            0x7f040267, 0x7f040268, 0x7f040269, 0x7f04026a, 0x7f04026b, 0x7f04026c, 0x7f0402d4, 0x7f0402d5,
            0x7f0402d6, 0x7f0402e9, 0x7f0402eb, 0x7f0402f5, 0x7f0402f7, 0x7f0402f8, 0x7f0402f9, 0x7f04030a,
            0x7f04030b, 0x7f04030c, 0x7f04030d, 0x7f040328, 0x7f040329, 0x7f04034c, 0x7f040378, 0x7f04037a,
            0x7f04037b, 0x7f04037c, 0x7f04037e, 0x7f04037f, 0x7f040380, 0x7f040381, 0x7f040384, 0x7f040386,
            0x7f0403ae, 0x7f0403af, 0x7f0403b0, 0x7f0403b1, 0x7f0403cd, 0x7f0403d6, 0x7f0403d7, 0x7f0403d8,
            0x7f0403d9, 0x7f0403da, 0x7f0403db, 0x7f0403dc, 0x7f0403dd, 0x7f0403de, 0x7f0403df
    };
    public static final int[] ATTR_IDS_ICON = {
            0x7f040029
    };
    public static final int[] ATTR_IDS_STATE = {
            0x01010107, 0x7f0400bd, 0x7f0400c4, 0x7f0400c5
    };
    /**
     * Nine entries; 0x7f04015f also appears in ATTR_IDS_MAIN, and 0x010100af is also the first
     * entry of ATTR_IDS_BACKGROUND.
     */
    public static final int[] ATTR_IDS_ANIM = {
            0x010100af, 0x010100c4, 0x01010126, 0x01010127, 0x01010128, 0x7f04015f, 0x7f040161,
            0x7f040294, 0x7f040318
    };
    public static final int[] ATTR_IDS_SCROLL = {
            0x010102ac, 0x010102ad
    };
    /**
     * Six entries; five of them also appear in ATTR_IDS_SIZE, but 0x010101e0 does not, since that
     * array goes from 0x010101df straight to 0x010101e1.
     */
    public static final int[] ATTR_IDS_COLOR = {
            0x0101000e, 0x010100d0, 0x01010194, 0x010101de,
            0x010101df, 0x010101e0
    };
    /**
     * 23 entries; it holds 0x7f04000d, the value that ATTR_IDS_THEME skips.
     */
    public static final int[] ATTR_IDS_SIZE = {
            0x01010002, 0x0101000e, 0x010100d0, 0x01010106, 0x01010194, 0x010101de, 0x010101df, 0x010101e1,
            0x010101e2, 0x010101e3, 0x010101e4, 0x010101e5, 0x0101026f, 0x7f04000d, 0x7f040021, 0x7f040023,
            0x7f04002b, 0x7f040121, 0x7f0401e6, 0x7f0401e7, 0x7f0402c2, 0x7f040316, 0x7f0403b3
    };
    /**
     * Nine entries; 0x010100ae is also the entry at position 1 of ATTR_IDS_THEME, and it is
     * followed here by the six consecutive values 0x0101012c to 0x01010131.
     */
    public static final int[] ATTR_IDS_BORDER = {
            0x010100ae, 0x0101012c, 0x0101012d, 0x0101012e,
            0x0101012f, 0x01010130, 0x01010131, 0x7f0402ef, 0x7f04033f
    };
    public static final int[] ATTR_IDS_SHADOW = {
            0x01010176, 0x010102c9, 0x7f0402ca
    };
    public static final int[] ATTR_IDS_PADDING_EXTRA = {
            0x7f0402cc, 0x7f0402d2
    };
    /**
     * 17 entries; 0x010100da is also in ATTR_IDS_CORNER.
     */
    public static final int[] ATTR_IDS_FONT = {
            0x010100da, 0x0101011f, 0x01010220, 0x01010264, 0x7f0400f5, 0x7f04011a, 0x7f040156,
            0x7f0401ca, 0x7f0401e8, 0x7f040217, 0x7f0402f3, 0x7f0402f4, 0x7f040308, 0x7f040309,
            0x7f040340, 0x7f040349, 0x7f0403cf
    };
    /**
     * Five entries; 0x01010176 is shared with ATTR_IDS_SHADOW, and 0x7f0402ea with both
     * ATTR_IDS_MAIN and ATTR_IDS_BACKGROUND.
     */
    public static final int[] ATTR_IDS_ELEVATION = {
            0x010100b2, 0x01010176, 0x0101017b, 0x01010262, 0x7f0402ea
    };
    /**
     * 16 entries: the first twelve start with 0x0101, and positions 12 to 15 hold the four values
     * that it shares with ATTR_IDS_LAYOUT.
     */
    public static final int[] ATTR_IDS_TRANSITION = {
            0x01010095, 0x01010096, 0x01010097, 0x01010098,
            0x0101009a, 0x0101009b, 0x01010161, 0x01010162,
            0x01010163, 0x01010164, 0x010103ac, 0x01010585,
            0x7f0401ba, 0x7f0401c3, 0x7f04036d, 0x7f04038a
    };
    /**
     * 30 entries; positions 5 to 10 hold the consecutive run 0x7f040122 to 0x7f040127, which
     * ATTR_IDS_MAIN holds at positions 3 to 8.
     */
    public static final int[] ATTR_IDS_BACKGROUND = {
            0x010100af, 0x01010140, 0x7f0400be, 0x7f0400fd, 0x7f0400fe,
            0x7f040122, 0x7f040123, 0x7f040124, 0x7f040125, 0x7f040126, 0x7f040127, 0x7f04026d, 0x7f04026e,
            0x7f04028d, 0x7f040295, 0x7f0402b9, 0x7f0402ba, 0x7f0402ea, 0x7f040341, 0x7f040343,
            0x7f040344, 0x7f0403a0, 0x7f0403a4, 0x7f0403a5, 0x7f0403a6, 0x7f0403a7, 0x7f0403a8, 0x7f0403a9,
            0x7f0403aa, 0x7f0403ab
    };
    /**
     * Five entries, starting with 0x01010000, the smallest value in any array here.
     */
    public static final int[] ATTR_IDS_CORNER = {
            0x01010000, 0x010100da, 0x7f0402ce, 0x7f0402d1, 0x7f04038c
    };
    /**
     * Three entries; 0x7f040090 and 0x7f040091 appear in no other array.
     */
    public static final int[] ATTR_IDS_OVERLAY = {
            0x010100d4, 0x7f040090, 0x7f040091
    };
    /**
     * Three entries: 0x010100d0 is also in ATTR_IDS_COLOR and ATTR_IDS_SIZE, and 0x010100f2 is the
     * first entry of ATTR_IDS_DIVIDER.
     */
    public static final int[] ATTR_IDS_ANCHOR = {
            0x010100d0, 0x010100f2, 0x010100f3
    };
}
