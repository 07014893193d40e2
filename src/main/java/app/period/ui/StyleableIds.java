/*
 * Holds 173 constant int arrays, styleIds001 through styleIds173, each a fixed list of attribute
 * ids built once when the class is initialized. The class has no methods, so each array is reached
 * only through its field and indexed by position, and a position has meaning only within its own
 * array. In every non-empty array the ids run in strictly ascending order, with the smaller values
 * before the larger ones. Many arrays are empty, several share ids, and one pair repeats the same
 * contents exactly.
 */
package app.period.ui;

/**
 * Attribute id arrays of the styleable resources.
 */
public final class StyleableIds {

   /**
    * Empty array: its length is zero, so any index read throws ArrayIndexOutOfBoundsException and
    * a loop over it runs zero times. Each empty literal creates its own instance, so styleIds001
    * and styleIds002 are equal by Arrays.equals but not by ==.
    */
   public static final int[] styleIds001 = new int[] {  };

   public static final int[] styleIds002 = new int[] {  };

   /**
    * Single-id array. Its only entry, 16842931, is also the first entry of styleIds046 and
    * styleIds088, so this id sits at position 0 in all three arrays.
    */
   public static final int[] styleIds003 = new int[] {
      16842931 };

   /**
    * 16843071 also appears in styleIds042, but at position 9 there because nine smaller ids come
    * before it, which shows that a position cannot be reused across arrays.
    */
   public static final int[] styleIds004 = new int[] {
      16843071 };

   public static final int[] styleIds005 = new int[] {  };

   /**
    * Six ids, ascending from 2130903107 to 2130904297. They are not evenly spaced, so a position
    * cannot be computed from the difference between two ids.
    */
   public static final int[] styleIds006 = new int[] {
      2130903107,
      2130903114,
      2130903241,
      2130903603,
      2130904148,
      2130904297 };

   public static final int[] styleIds007 = new int[] {
      2130903485,
      2130903663 };

   /**
    * Three consecutive ids, so position i holds 2130903077 + i. For example, position 2 is
    * 2130903079.
    */
   public static final int[] styleIds008 = new int[] {
      2130903077,
      2130903078,
      2130903079 };

   public static final int[] styleIds009 = new int[] {  };

   /**
    * Same six ids in the same order as styleIds149, but a separate instance. Final fixes only the
    * field reference and not the contents, so an element written into one array leaves the other
    * unchanged.
    */
   public static final int[] styleIds010 = new int[] {
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533 };

   /**
    * Shares 16843161 with styleIds012 and styleIds150. It is at position 1 here and at position 0
    * in both of those arrays.
    */
   public static final int[] styleIds011 = new int[] {
      16842960,
      16843161 };

   public static final int[] styleIds012 = new int[] {
      16843161,
      16843849,
      16843850,
      16843851 };

   public static final int[] styleIds013 = new int[] {  };

   /**
    * Four ids in two adjacent pairs, 2130904124 and 2130904125, then 2130904129 and 2130904130.
    */
   public static final int[] styleIds014 = new int[] {
      2130904124,
      2130904125,
      2130904129,
      2130904130 };

   public static final int[] styleIds015 = new int[] {
      2130903778,
      2130903779,
      2130903780 };

   public static final int[] styleIds016 = new int[] {  };

   /**
    * Mixed array: the one smaller id comes first and three larger ones follow, which keeps the
    * order ascending across both sizes of value.
    */
   public static final int[] styleIds017 = new int[] {
      16843033,
      2130904114,
      2130904280,
      2130904281 };

   public static final int[] styleIds018 = new int[] {
      16843074,
      2130904276,
      2130904277,
      2130904278 };

   /**
    * Seven ids. 16843117 to 16843120 form a run of four at positions 1 to 4, and the last two,
    * 16843666 and 16843667, are adjacent.
    */
   public static final int[] styleIds019 = new int[] {
      16842804,
      16843117,
      16843118,
      16843119,
      16843120,
      16843666,
      16843667 };

   public static final int[] styleIds020 = new int[] {  };

   public static final int[] styleIds021 = new int[] {  };

   public static final int[] styleIds022 = new int[] {  };

   public static final int[] styleIds023 = new int[] {  };

   public static final int[] styleIds024 = new int[] {  };

   public static final int[] styleIds025 = new int[] {  };

   /**
    * 16843072 also appears in styleIds042, at position 10.
    */
   public static final int[] styleIds026 = new int[] {
      16843072,
      2130903680 };

   public static final int[] styleIds027 = new int[] {  };

   public static final int[] styleIds028 = new int[] {
      2130903085 };

   public static final int[] styleIds029 = new int[] {
      2130904021,
      2130904084 };

   public static final int[] styleIds030 = new int[] {  };

   /**
    * One smaller id first, then the three consecutive ids 2130903188 to 2130903190 at positions 1
    * to 3.
    */
   public static final int[] styleIds031 = new int[] {
      16843016,
      2130903188,
      2130903189,
      2130903190 };

   public static final int[] styleIds032 = new int[] {  };

   /**
    * 2130904069 and 2130904100 also appear in styleIds096. That array opens with 2130903192, one
    * below this array's first id, 2130903193.
    */
   public static final int[] styleIds033 = new int[] {
      2130903193,
      2130903214,
      2130903215,
      2130903216,
      2130904069,
      2130904099,
      2130904100 };

   public static final int[] styleIds034 = new int[] {
      2130903659,
      2130903661,
      2130903662 };

   /**
    * 2130903230 to 2130903233 are split among this array, styleIds036 and styleIds108. This array
    * holds the outer two, 2130903230 and 2130903233.
    */
   public static final int[] styleIds035 = new int[] {
      2130903230,
      2130903233 };

   public static final int[] styleIds036 = new int[] {
      2130903231,
      2130903839,
      2130904070 };

   public static final int[] styleIds037 = new int[] {  };

   public static final int[] styleIds038 = new int[] {
      2130903721,
      2130903722 };

   /**
    * Three smaller ids come before two larger ones. 16843173 is also position 0 of styleIds071 and
    * position 2 of styleIds120.
    */
   public static final int[] styleIds039 = new int[] {
      16843173,
      16843551,
      16844359,
      2130903086,
      2130903708 };

   /**
    * 16843015 comes first, then 2130903165 and the adjacent pair 2130903175 and 2130903176.
    * 2130903175 is also the first entry of styleIds103.
    */
   public static final int[] styleIds040 = new int[] {
      16843015,
      2130903165,
      2130903175,
      2130903176 };

   public static final int[] styleIds041 = new int[] {  };

   /**
    * Largest array, with 90 ids: 14 smaller ones at positions 0 to 13 and 76 larger ones after
    * them. Worked positions: 2130903723 is at 39 and 2130903764 at 80. After the gap, 2130903766
    * is at 81 and the last entry, 2130903776, is at 89. The ids 2130903570, 2130903765, 2130903774
    * and 2130903775 are absent from its runs.
    */
   public static final int[] styleIds042 = new int[] {
      16842948,
      16842965,
      16842966,
      16842967,
      16842968,
      16842969,
      16842972,
      16843039,
      16843040,
      16843071,
      16843072,
      16843699,
      16843700,
      16843840,
      2130903125,
      2130903126,
      2130903127,
      2130903187,
      2130903316,
      2130903319,
      2130903557,
      2130903558,
      2130903559,
      2130903560,
      2130903561,
      2130903562,
      2130903563,
      2130903564,
      2130903565,
      2130903566,
      2130903567,
      2130903568,
      2130903569,
      2130903571,
      2130903572,
      2130903573,
      2130903574,
      2130903575,
      2130903715,
      2130903723,
      2130903724,
      2130903725,
      2130903726,
      2130903727,
      2130903728,
      2130903729,
      2130903730,
      2130903731,
      2130903732,
      2130903733,
      2130903734,
      2130903735,
      2130903736,
      2130903737,
      2130903738,
      2130903739,
      2130903740,
      2130903741,
      2130903742,
      2130903743,
      2130903744,
      2130903745,
      2130903746,
      2130903747,
      2130903748,
      2130903749,
      2130903750,
      2130903751,
      2130903752,
      2130903753,
      2130903754,
      2130903755,
      2130903756,
      2130903757,
      2130903758,
      2130903759,
      2130903760,
      2130903761,
      2130903762,
      2130903763,
      2130903764,
      2130903766,
      2130903767,
      2130903768,
      2130903769,
      2130903770,
      2130903771,
      2130903772,
      2130903773,
      2130903776 };

   public static final int[] styleIds043 = new int[] {
      2130903321,
      2130904006 };

   public static final int[] styleIds044 = new int[] {  };

   public static final int[] styleIds045 = new int[] {
      2130903707,
      2130904132 };

   /**
    * Holds three ids absent from styleIds042: 2130903765, 2130903774 and 2130903775. Its first
    * entry, 16842931, is shared with styleIds003 and styleIds088.
    */
   public static final int[] styleIds046 = new int[] {
      16842931,
      2130903718,
      2130903719,
      2130903720,
      2130903765,
      2130903774,
      2130903775 };

   public static final int[] styleIds047 = new int[] {  };

   /**
    * Thirty-two consecutive ids, so position i holds 2130903360 + i. For example, position 31, the
    * last, is 2130903391.
    */
   public static final int[] styleIds048 = new int[] {
      2130903360,
      2130903361,
      2130903362,
      2130903363,
      2130903364,
      2130903365,
      2130903366,
      2130903367,
      2130903368,
      2130903369,
      2130903370,
      2130903371,
      2130903372,
      2130903373,
      2130903374,
      2130903375,
      2130903376,
      2130903377,
      2130903378,
      2130903379,
      2130903380,
      2130903381,
      2130903382,
      2130903383,
      2130903384,
      2130903385,
      2130903386,
      2130903387,
      2130903388,
      2130903389,
      2130903390,
      2130903391 };

   public static final int[] styleIds049 = new int[] {  };

   /**
    * 2130903454 is at position 2 here and at position 3 in styleIds143.
    */
   public static final int[] styleIds050 = new int[] {
      2130903089,
      2130903091,
      2130903454,
      2130903466,
      2130904117 };

   public static final int[] styleIds051 = new int[] {  };

   public static final int[] styleIds052 = new int[] {  };

   /**
    * Its single id, 2130903460, is at position 1 in styleIds055.
    */
   public static final int[] styleIds053 = new int[] {
      2130903460 };

   public static final int[] styleIds054 = new int[] {  };

   public static final int[] styleIds055 = new int[] {
      2130903244,
      2130903460,
      2130903496,
      2130903609,
      2130904089,
      2130904093 };

   /**
    * styleIds059 holds only the first of these two ids, 2130903129.
    */
   public static final int[] styleIds056 = new int[] {
      2130903129,
      2130903130 };

   public static final int[] styleIds057 = new int[] {
      2130903987,
      2130903988 };

   public static final int[] styleIds058 = new int[] {  };

   public static final int[] styleIds059 = new int[] {
      2130903129 };

   /**
    * Thirty-nine consecutive ids, so position i holds 2130903867 + i. For example, position 38 is
    * 2130903905.
    */
   public static final int[] styleIds060 = new int[] {
      2130903867,
      2130903868,
      2130903869,
      2130903870,
      2130903871,
      2130903872,
      2130903873,
      2130903874,
      2130903875,
      2130903876,
      2130903877,
      2130903878,
      2130903879,
      2130903880,
      2130903881,
      2130903882,
      2130903883,
      2130903884,
      2130903885,
      2130903886,
      2130903887,
      2130903888,
      2130903889,
      2130903890,
      2130903891,
      2130903892,
      2130903893,
      2130903894,
      2130903895,
      2130903896,
      2130903897,
      2130903898,
      2130903899,
      2130903900,
      2130903901,
      2130903902,
      2130903903,
      2130903904,
      2130903905 };

   public static final int[] styleIds061 = new int[] {
      2130903697,
      2130903786 };

   /**
    * Seven consecutive ids, from 2130903578 at position 0 to 2130903584 at position 6.
    */
   public static final int[] styleIds062 = new int[] {
      2130903578,
      2130903579,
      2130903580,
      2130903581,
      2130903582,
      2130903583,
      2130903584 };

   public static final int[] styleIds063 = new int[] {  };

   public static final int[] styleIds064 = new int[] {
      16843017,
      16843264,
      2130903595 };

   /**
    * styleIds066 is this array without its middle entry, so 16842961 is at position 2 here but at
    * position 1 there.
    */
   public static final int[] styleIds065 = new int[] {
      16842755,
      16842960,
      16842961 };

   public static final int[] styleIds066 = new int[] {
      16842755,
      16842961 };

   public static final int[] styleIds067 = new int[] {
      2130903410,
      2130903411,
      2130903412,
      2130904053,
      2130904056,
      2130904072 };

   public static final int[] styleIds068 = new int[] {
      2130903084 };

   public static final int[] styleIds069 = new int[] {
      2130904058,
      2130904061 };

   public static final int[] styleIds070 = new int[] {  };

   public static final int[] styleIds071 = new int[] {
      16843173,
      16844052 };

   public static final int[] styleIds072 = new int[] {  };

   /**
    * Twenty-six ids. Positions 0 to 7 hold eight ids, five of them the run 2130904041 to
    * 2130904045. Positions 8 to 25 hold the eighteen consecutive ids 2130904185 to 2130904202.
    */
   public static final int[] styleIds073 = new int[] {
      2130903315,
      2130903456,
      2130904041,
      2130904042,
      2130904043,
      2130904044,
      2130904045,
      2130904068,
      2130904185,
      2130904186,
      2130904187,
      2130904188,
      2130904189,
      2130904190,
      2130904191,
      2130904192,
      2130904193,
      2130904194,
      2130904195,
      2130904196,
      2130904197,
      2130904198,
      2130904199,
      2130904200,
      2130904201,
      2130904202 };

   public static final int[] styleIds074 = new int[] {
      2130903664,
      2130904108,
      2130904298,
      2130904340,
      2130904341,
      2130904342 };

   public static final int[] styleIds075 = new int[] {  };

   /**
    * Five consecutive ids, so position i holds 2130903667 + i.
    */
   public static final int[] styleIds076 = new int[] {
      2130903667,
      2130903668,
      2130903669,
      2130903670,
      2130903671 };

   /**
    * 2130903977 and 2130903983 are also the last two entries of styleIds122.
    */
   public static final int[] styleIds077 = new int[] {
      2130903808,
      2130903809,
      2130903810,
      2130903977,
      2130903979,
      2130903980,
      2130903983 };

   /**
    * First of eight empty arrays in a row, styleIds078 to styleIds085. Each is its own zero-length
    * instance.
    */
   public static final int[] styleIds078 = new int[] {  };

   public static final int[] styleIds079 = new int[] {  };

   public static final int[] styleIds080 = new int[] {  };

   public static final int[] styleIds081 = new int[] {  };

   public static final int[] styleIds082 = new int[] {  };

   public static final int[] styleIds083 = new int[] {  };

   public static final int[] styleIds084 = new int[] {  };

   public static final int[] styleIds085 = new int[] {  };

   /**
    * Sixty-seven ids that share much of styleIds042's larger run but not its positions. Here nine
    * smaller ids come first instead of fourteen, so 2130903723 is at position 14 rather than 39.
    * This run leaves out 2130903754, which styleIds129 holds, and like styleIds042 it leaves out
    * 2130903765. The last four entries are at positions 63 to 66.
    */
   public static final int[] styleIds086 = new int[] {
      16842948,
      16842996,
      16842997,
      16842999,
      16843000,
      16843001,
      16843002,
      16843701,
      16843702,
      2130903125,
      2130903126,
      2130903127,
      2130903187,
      2130903319,
      2130903723,
      2130903724,
      2130903725,
      2130903726,
      2130903727,
      2130903728,
      2130903729,
      2130903730,
      2130903731,
      2130903732,
      2130903733,
      2130903734,
      2130903735,
      2130903736,
      2130903737,
      2130903738,
      2130903739,
      2130903740,
      2130903741,
      2130903742,
      2130903743,
      2130903744,
      2130903745,
      2130903746,
      2130903747,
      2130903748,
      2130903749,
      2130903750,
      2130903751,
      2130903752,
      2130903753,
      2130903755,
      2130903756,
      2130903757,
      2130903758,
      2130903759,
      2130903760,
      2130903761,
      2130903762,
      2130903763,
      2130903764,
      2130903766,
      2130903767,
      2130903768,
      2130903769,
      2130903770,
      2130903771,
      2130903772,
      2130903773,
      2130903857,
      2130903861,
      2130903906,
      2130903910 };

   public static final int[] styleIds087 = new int[] {  };

   /**
    * 16842996 and 16842997 are at positions 1 and 2 here, the same positions they hold in
    * styleIds086.
    */
   public static final int[] styleIds088 = new int[] {
      16842931,
      16842996,
      16842997,
      16843137 };

   public static final int[] styleIds089 = new int[] {
      2130903655,
      2130903660 };

   public static final int[] styleIds090 = new int[] {
      16843436,
      16843437 };

   public static final int[] styleIds091 = new int[] {
      2130903223,
      2130903652,
      2130903653 };

   /**
    * Four consecutive ids, so position i holds 2130903109 + i.
    */
   public static final int[] styleIds092 = new int[] {
      2130903109,
      2130903110,
      2130903111,
      2130903112 };

   /**
    * Six consecutive ids, so position i holds 2130903811 + i.
    */
   public static final int[] styleIds093 = new int[] {
      2130903811,
      2130903812,
      2130903813,
      2130903814,
      2130903815,
      2130903816 };

   /**
    * Two smaller ids come first, then the four consecutive ids 2130904094 to 2130904097 at
    * positions 2 to 5.
    */
   public static final int[] styleIds094 = new int[] {
      16843296,
      16843916,
      2130904094,
      2130904095,
      2130904096,
      2130904097 };

   public static final int[] styleIds095 = new int[] {  };

   /**
    * 2130904069 and 2130904100 are at positions 1 and 2 here but at positions 4 and 6 in
    * styleIds033.
    */
   public static final int[] styleIds096 = new int[] {
      2130903192,
      2130904069,
      2130904100 };

   public static final int[] styleIds097 = new int[] {  };

   public static final int[] styleIds098 = new int[] {  };

   public static final int[] styleIds099 = new int[] {  };

   public static final int[] styleIds100 = new int[] {  };

   public static final int[] styleIds101 = new int[] {
      2130904127,
      2130904128 };

   public static final int[] styleIds102 = new int[] {
      2130903423,
      2130903425,
      2130903426,
      2130903428,
      2130903713 };

   /**
    * 2130904338 is at position 1 here and is the only entry of styleIds153.
    */
   public static final int[] styleIds103 = new int[] {
      2130903175,
      2130904338 };

   public static final int[] styleIds104 = new int[] {
      2130904073,
      2130904081 };

   public static final int[] styleIds105 = new int[] {
      2130904264,
      2130904265,
      2130904266,
      2130904318,
      2130904319,
      2130904320 };

   /**
    * styleIds107 differs from this array only in its first entry. In both arrays, 16844159 is at
    * position 1 and 2130903784 at position 2.
    */
   public static final int[] styleIds106 = new int[] {
      16843958,
      16844159,
      2130903784 };

   public static final int[] styleIds107 = new int[] {
      16842804,
      16844159,
      2130903784 };

   public static final int[] styleIds108 = new int[] {
      2130903232,
      2130903706 };

   public static final int[] styleIds109 = new int[] {
      2130903804,
      2130903806,
      2130903958,
      2130904145,
      2130904283 };

   /**
    * These two ids are at positions 63 and 64 of styleIds086.
    */
   public static final int[] styleIds110 = new int[] {
      2130903857,
      2130903861 };

   public static final int[] styleIds111 = new int[] {
      16842766,
      16842960,
      16843156,
      16843230,
      16843231,
      16843232 };

   public static final int[] styleIds112 = new int[] {  };

   public static final int[] styleIds113 = new int[] {  };

   /**
    * Six consecutive ids, so position i holds 2130903911 + i.
    */
   public static final int[] styleIds114 = new int[] {
      2130903911,
      2130903912,
      2130903913,
      2130903914,
      2130903915,
      2130903916 };

   public static final int[] styleIds115 = new int[] {
      2130903090,
      2130903438,
      2130903948,
      2130903950,
      2130903994,
      2130904327 };

   public static final int[] styleIds116 = new int[] {
      2130903969,
      2130903972 };

   public static final int[] styleIds117 = new int[] {
      2130903094,
      2130903393,
      2130903715,
      2130903917,
      2130903949,
      2130904090 };

   public static final int[] styleIds118 = new int[] {
      2130903409,
      2130903716 };

   public static final int[] styleIds119 = new int[] {
      2130904204,
      2130904205,
      2130904206 };

   /**
    * The last entry, 2130904073, is also the first entry of styleIds104.
    */
   public static final int[] styleIds120 = new int[] {
      16843093,
      16843097,
      16843173,
      2130903807,
      2130904073 };

   public static final int[] styleIds121 = new int[] {  };

   public static final int[] styleIds122 = new int[] {
      2130903602,
      2130903685,
      2130903866,
      2130903977,
      2130903983 };

   public static final int[] styleIds123 = new int[] {  };

   public static final int[] styleIds124 = new int[] {
      2130903227,
      2130904203 };

   public static final int[] styleIds125 = new int[] {  };

   public static final int[] styleIds126 = new int[] {
      2130903777 };

   public static final int[] styleIds127 = new int[] {
      16843126,
      16843465,
      2130903974 };

   public static final int[] styleIds128 = new int[] {
      2130904123 };

   /**
    * 2130903754 is the one id that styleIds086 leaves out of its run. 16842972 is at position 6 in
    * styleIds042.
    */
   public static final int[] styleIds129 = new int[] {
      16842972,
      16843551,
      2130903754,
      2130903949,
      2130904348 };

   public static final int[] styleIds130 = new int[] {
      2130903839 };

   public static final int[] styleIds131 = new int[] {
      2130903908,
      2130904343 };

   public static final int[] styleIds132 = new int[] {
      2130903976,
      2130903982 };

   public static final int[] styleIds133 = new int[] {  };

   public static final int[] styleIds134 = new int[] {
      2130903641,
      2130904346 };

   public static final int[] styleIds135 = new int[] {
      2130903665 };

   public static final int[] styleIds136 = new int[] {
      2130903136 };

   public static final int[] styleIds137 = new int[] {  };

   public static final int[] styleIds138 = new int[] {
      2130903657,
      2130903965,
      2130904047,
      2130904059,
      2130904060,
      2130904062,
      2130904143 };

   public static final int[] styleIds139 = new int[] {
      2130903537 };

   /**
    * Ten ids from 2130903341 to 2130903351, without 2130903346. Positions 0 to 4 hold 2130903341 +
    * i and positions 5 to 9 hold 2130903342 + i.
    */
   public static final int[] styleIds140 = new int[] {
      2130903341,
      2130903342,
      2130903343,
      2130903344,
      2130903345,
      2130903347,
      2130903348,
      2130903349,
      2130903350,
      2130903351 };

   public static final int[] styleIds141 = new int[] {  };

   public static final int[] styleIds142 = new int[] {
      2130903172,
      2130903291,
      2130904049 };

   public static final int[] styleIds143 = new int[] {
      2130903105,
      2130903128,
      2130903408,
      2130903454,
      2130903666,
      2130904018,
      2130904023 };

   public static final int[] styleIds144 = new int[] {  };

   public static final int[] styleIds145 = new int[] {
      2130904104,
      2130904105,
      2130904106 };

   public static final int[] styleIds146 = new int[] {  };

   /**
    * Four smaller ids come before one larger one, 2130904009, at position 4.
    */
   public static final int[] styleIds147 = new int[] {
      16842930,
      16843126,
      16843131,
      16843362,
      2130904009 };

   public static final int[] styleIds148 = new int[] {
      16842960,
      2130903320 };

   /**
    * Same contents and order as styleIds010, but a distinct object, so == between the two is false
    * while Arrays.equals is true.
    */
   public static final int[] styleIds149 = new int[] {
      16843036,
      16843156,
      16843157,
      16843158,
      16843532,
      16843533 };

   public static final int[] styleIds150 = new int[] {
      16843161 };

   public static final int[] styleIds151 = new int[] {
      2130903414 };

   public static final int[] styleIds152 = new int[] {  };

   public static final int[] styleIds153 = new int[] {
      2130904338 };

   public static final int[] styleIds154 = new int[] {
      16842754,
      16842994,
      16843087 };

   /**
    * Twenty-six ids from 2130904157 to 2130904184, without 2130904179 and 2130904181. Positions 0
    * to 21 hold 2130904157 + i, position 22 holds 2130904180 and position 23 holds 2130904182.
    */
   public static final int[] styleIds155 = new int[] {
      2130904157,
      2130904158,
      2130904159,
      2130904160,
      2130904161,
      2130904162,
      2130904163,
      2130904164,
      2130904165,
      2130904166,
      2130904167,
      2130904168,
      2130904169,
      2130904170,
      2130904171,
      2130904172,
      2130904173,
      2130904174,
      2130904175,
      2130904176,
      2130904177,
      2130904178,
      2130904180,
      2130904182,
      2130904183,
      2130904184 };

   public static final int[] styleIds156 = new int[] {  };

   public static final int[] styleIds157 = new int[] {
      2130904251 };

   public static final int[] styleIds158 = new int[] {  };

   public static final int[] styleIds159 = new int[] {
      16842804,
      2130903473,
      2130903474 };

   public static final int[] styleIds160 = new int[] {  };

   public static final int[] styleIds161 = new int[] {  };

   public static final int[] styleIds162 = new int[] {  };

   /**
    * Eleven smaller ids. Positions 0 to 8 are the consecutive run 16843552 to 16843560, followed
    * by 16843770 and 16843840; 16843840 is also at position 13 in styleIds042.
    */
   public static final int[] styleIds163 = new int[] {
      16843552,
      16843553,
      16843554,
      16843555,
      16843556,
      16843557,
      16843558,
      16843559,
      16843560,
      16843770,
      16843840 };

   public static final int[] styleIds164 = new int[] {  };

   /**
    * 2130903320 is at position 0 here and at position 1 in styleIds148. The remaining four entries
    * are the run 2130904029 to 2130904032.
    */
   public static final int[] styleIds165 = new int[] {
      2130903320,
      2130904029,
      2130904030,
      2130904031,
      2130904032 };

   public static final int[] styleIds166 = new int[] {
      16842752,
      16842970,
      2130903978,
      2130903981,
      2130904258 };

   public static final int[] styleIds167 = new int[] {
      16842964,
      2130903116,
      2130903117 };

   /**
    * Single entry, 16842948, which is also at position 0 in styleIds042 and in styleIds086.
    */
   public static final int[] styleIds168 = new int[] {
      16842948 };

   public static final int[] styleIds169 = new int[] {
      2130904350,
      2130904351 };

   public static final int[] styleIds170 = new int[] {
      16842960,
      16842994,
      16842995 };

   /**
    * styleIds171, styleIds172 and styleIds173 divide the twelve consecutive ids 2130903302 to
    * 2130903313 among them, with no id in more than one array. Six are here, four in the next
    * array and two in the last.
    */
   public static final int[] styleIds171 = new int[] {
      2130903302,
      2130903304,
      2130903305,
      2130903309,
      2130903310,
      2130903312 };

   public static final int[] styleIds172 = new int[] {
      2130903303,
      2130903307,
      2130903308,
      2130903313 };

   /**
    * Holds the two ids of that run not taken by styleIds171 or styleIds172: 2130903306 and
    * 2130903311.
    */
   public static final int[] styleIds173 = new int[] {
      2130903306,
      2130903311 };

}
