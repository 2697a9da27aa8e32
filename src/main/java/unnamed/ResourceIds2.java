/*
 * Defines fixed tables of integer attribute ids, built once during class initialization, plus int
 * fields that name positions inside those tables. Every table is sorted ascending, with ids near
 * sixteen million placed before ids above two billion, and several ids recur in more than one
 * table. Each index field equals the number that ends its name, and each table's length equals the
 * number after Of. A position that lacks a field can be read only by a literal index. The class is
 * abstract and declares no methods, only static fields.
 */
package unnamed;

// Attribute id arrays, each followed by the positions of single attributes within it.
public abstract class ResourceIds2 {
    /**
     * Eighteen of the 29 positions have fields; positions 4, 5, 6, 8, 11, 16, 18, 19, 21, 23 and
     * 24 have none.
     */
    public static int[] attrs7f040038Of29;
    public static int attrs7f040038Of29Index0;
    public static int attrs7f040038Of29Index1;
    public static int attrs7f040038Of29Index2;
    public static int attrs7f040038Of29Index3;
    public static int attrs7f040038Of29Index7;
    public static int attrs7f040038Of29Index9;
    public static int attrs7f040038Of29Index10;
    public static int attrs7f040038Of29Index12;
    public static int attrs7f040038Of29Index13;
    public static int attrs7f040038Of29Index14;
    public static int attrs7f040038Of29Index15;
    public static int attrs7f040038Of29Index17;
    public static int attrs7f040038Of29Index20;
    public static int attrs7f040038Of29Index22;
    public static int attrs7f040038Of29Index25;
    public static int attrs7f040038Of29Index26;
    public static int attrs7f040038Of29Index27;
    public static int attrs7f040038Of29Index28;
    /**
     * Holds a single id, named by its one index field, as does the next table.
     */
    public static int[] attrs010100b3Of1;
    public static int attrs010100b3Of1Index0;
    public static int[] attrs0101013fOf1;
    public static int attrs0101013fOf1Index0;
    /**
     * Position 1 is the only one of the six positions without a field.
     */
    public static int[] attrs7f040038Of6;
    public static int attrs7f040038Of6Index0;
    public static int attrs7f040038Of6Index2;
    public static int attrs7f040038Of6Index3;
    public static int attrs7f040038Of6Index4;
    public static int attrs7f040038Of6Index5;
    /**
     * All eight positions are named.
     */
    public static int[] attrs010100f2Of8;
    public static int attrs010100f2Of8Index0;
    public static int attrs010100f2Of8Index1;
    public static int attrs010100f2Of8Index2;
    public static int attrs010100f2Of8Index3;
    public static int attrs010100f2Of8Index4;
    public static int attrs010100f2Of8Index5;
    public static int attrs010100f2Of8Index6;
    public static int attrs010100f2Of8Index7;
    /**
     * Position 0 is the only unnamed position; the fields cover positions 1 to 3.
     */
    public static int[] attrs01010119Of4;
    public static int attrs01010119Of4Index1;
    public static int attrs01010119Of4Index2;
    public static int attrs01010119Of4Index3;
    public static int[] attrs01010142Of4;
    public static int attrs01010142Of4Index0;
    public static int attrs01010142Of4Index1;
    public static int attrs01010142Of4Index2;
    public static int attrs01010142Of4Index3;
    /**
     * All seven positions are named, and all seven ids fall in the range near sixteen million.
     */
    public static int[] attrs01010034Of7;
    public static int attrs01010034Of7Index0;
    public static int attrs01010034Of7Index1;
    public static int attrs01010034Of7Index2;
    public static int attrs01010034Of7Index3;
    public static int attrs01010034Of7Index4;
    public static int attrs01010034Of7Index5;
    public static int attrs01010034Of7Index6;
    /**
     * Seventeen of the 22 positions are named, 1 to 15 plus 18 and 19; positions 0, 16, 17, 20 and
     * 21 are not.
     */
    public static int[] attrs01010034Of22;
    public static int attrs01010034Of22Index1;
    public static int attrs01010034Of22Index2;
    public static int attrs01010034Of22Index3;
    public static int attrs01010034Of22Index4;
    public static int attrs01010034Of22Index5;
    public static int attrs01010034Of22Index6;
    public static int attrs01010034Of22Index7;
    public static int attrs01010034Of22Index8;
    public static int attrs01010034Of22Index9;
    public static int attrs01010034Of22Index10;
    public static int attrs01010034Of22Index11;
    public static int attrs01010034Of22Index12;
    public static int attrs01010034Of22Index13;
    public static int attrs01010034Of22Index14;
    public static int attrs01010034Of22Index15;
    public static int attrs01010034Of22Index18;
    public static int attrs01010034Of22Index19;
    /**
     * Only fourteen of the 127 positions are named: 0, 1, 86 and the last eleven, 116 to 126; the
     * other 113 have no field.
     */
    public static int[] attrs01010057Of127;
    public static int attrs01010057Of127Index0;
    public static int attrs01010057Of127Index1;
    public static int attrs01010057Of127Index86;
    public static int attrs01010057Of127Index116;
    public static int attrs01010057Of127Index117;
    public static int attrs01010057Of127Index118;
    public static int attrs01010057Of127Index119;
    public static int attrs01010057Of127Index120;
    public static int attrs01010057Of127Index121;
    public static int attrs01010057Of127Index122;
    public static int attrs01010057Of127Index123;
    public static int attrs01010057Of127Index124;
    public static int attrs01010057Of127Index125;
    public static int attrs01010057Of127Index126;
    /**
     * One id, with one named position.
     */
    public static int[] attrs7f04002aOf1;
    public static int attrs7f04002aOf1Index0;
    /**
     * This table and attrs01010107Of4 below each name all four of their positions.
     */
    public static int[] attrs01010108Of4;
    public static int attrs01010108Of4Index0;
    public static int attrs01010108Of4Index1;
    public static int attrs01010108Of4Index2;
    public static int attrs01010108Of4Index3;
    public static int[] attrs01010107Of4;
    public static int attrs01010107Of4Index0;
    public static int attrs01010107Of4Index1;
    public static int attrs01010107Of4Index2;
    public static int attrs01010107Of4Index3;
    /**
     * All nine positions are named.
     */
    public static int[] attrs010100afOf9;
    public static int attrs010100afOf9Index0;
    public static int attrs010100afOf9Index1;
    public static int attrs010100afOf9Index2;
    public static int attrs010100afOf9Index3;
    public static int attrs010100afOf9Index4;
    public static int attrs010100afOf9Index5;
    public static int attrs010100afOf9Index6;
    public static int attrs010100afOf9Index7;
    public static int attrs010100afOf9Index8;
    /**
     * Both positions are named.
     */
    public static int[] attrs010102acOf2;
    public static int attrs010102acOf2Index0;
    public static int attrs010102acOf2Index1;
    /**
     * All six positions are named.
     */
    public static int[] attrs0101000eOf6;
    public static int attrs0101000eOf6Index0;
    public static int attrs0101000eOf6Index1;
    public static int attrs0101000eOf6Index2;
    public static int attrs0101000eOf6Index3;
    public static int attrs0101000eOf6Index4;
    public static int attrs0101000eOf6Index5;
    /**
     * All 23 positions are named, which makes this the largest table in the class with no gaps.
     */
    public static int[] attrs01010002Of23;
    public static int attrs01010002Of23Index0;
    public static int attrs01010002Of23Index1;
    public static int attrs01010002Of23Index2;
    public static int attrs01010002Of23Index3;
    public static int attrs01010002Of23Index4;
    public static int attrs01010002Of23Index5;
    public static int attrs01010002Of23Index6;
    public static int attrs01010002Of23Index7;
    public static int attrs01010002Of23Index8;
    public static int attrs01010002Of23Index9;
    public static int attrs01010002Of23Index10;
    public static int attrs01010002Of23Index11;
    public static int attrs01010002Of23Index12;
    public static int attrs01010002Of23Index13;
    public static int attrs01010002Of23Index14;
    public static int attrs01010002Of23Index15;
    public static int attrs01010002Of23Index16;
    public static int attrs01010002Of23Index17;
    public static int attrs01010002Of23Index18;
    public static int attrs01010002Of23Index19;
    public static int attrs01010002Of23Index20;
    public static int attrs01010002Of23Index21;
    public static int attrs01010002Of23Index22;
    /**
     * Only positions 1, 5, 7 and 8 are named; positions 0, 2, 3, 4 and 6 have no field.
     */
    public static int[] attrs010100aeOf9;
    public static int attrs010100aeOf9Index1;
    public static int attrs010100aeOf9Index5;
    public static int attrs010100aeOf9Index7;
    public static int attrs010100aeOf9Index8;
    /**
     * Positions 0 and 2 are named; the middle one is not.
     */
    public static int[] attrs01010176Of3;
    public static int attrs01010176Of3Index0;
    public static int attrs01010176Of3Index2;
    /**
     * Both positions are named.
     */
    public static int[] attrs7f040118Of2;
    public static int attrs7f040118Of2Index0;
    public static int attrs7f040118Of2Index1;
    /**
     * All five positions are named.
     */
    public static int[] attrs010100b2Of5;
    public static int attrs010100b2Of5Index0;
    public static int attrs010100b2Of5Index1;
    public static int attrs010100b2Of5Index2;
    public static int attrs010100b2Of5Index3;
    public static int attrs010100b2Of5Index4;
    /**
     * Twelve of the 16 positions are named, 0 to 5 and 10 to 15; positions 6 to 9 are not.
     */
    public static int[] attrs01010095Of16;
    public static int attrs01010095Of16Index0;
    public static int attrs01010095Of16Index1;
    public static int attrs01010095Of16Index2;
    public static int attrs01010095Of16Index3;
    public static int attrs01010095Of16Index4;
    public static int attrs01010095Of16Index5;
    public static int attrs01010095Of16Index10;
    public static int attrs01010095Of16Index11;
    public static int attrs01010095Of16Index12;
    public static int attrs01010095Of16Index13;
    public static int attrs01010095Of16Index14;
    public static int attrs01010095Of16Index15;
    /**
     * Twenty-nine of the 30 positions are named; only position 1 lacks a field.
     */
    public static int[] attrs010100afOf30;
    public static int attrs010100afOf30Index0;
    public static int attrs010100afOf30Index2;
    public static int attrs010100afOf30Index3;
    public static int attrs010100afOf30Index4;
    public static int attrs010100afOf30Index5;
    public static int attrs010100afOf30Index6;
    public static int attrs010100afOf30Index7;
    public static int attrs010100afOf30Index8;
    public static int attrs010100afOf30Index9;
    public static int attrs010100afOf30Index10;
    public static int attrs010100afOf30Index11;
    public static int attrs010100afOf30Index12;
    public static int attrs010100afOf30Index13;
    public static int attrs010100afOf30Index14;
    public static int attrs010100afOf30Index15;
    public static int attrs010100afOf30Index16;
    public static int attrs010100afOf30Index17;
    public static int attrs010100afOf30Index18;
    public static int attrs010100afOf30Index19;
    public static int attrs010100afOf30Index20;
    public static int attrs010100afOf30Index21;
    public static int attrs010100afOf30Index22;
    public static int attrs010100afOf30Index23;
    public static int attrs010100afOf30Index24;
    public static int attrs010100afOf30Index25;
    public static int attrs010100afOf30Index26;
    public static int attrs010100afOf30Index27;
    public static int attrs010100afOf30Index28;
    public static int attrs010100afOf30Index29;
    /**
     * Only the two end positions, 0 and 4, are named.
     */
    public static int[] attrs01010000Of5;
    public static int attrs01010000Of5Index0;
    public static int attrs01010000Of5Index4;
    /**
     * This table and attrs010100d0Of3 below each name all three of their positions.
     */
    public static int[] attrs010100d4Of3;
    public static int attrs010100d4Of3Index0;
    public static int attrs010100d4Of3Index1;
    public static int attrs010100d4Of3Index2;
    public static int[] attrs010100d0Of3;
    public static int attrs010100d0Of3Index0;
    public static int attrs010100d0Of3Index1;
    public static int attrs010100d0Of3Index2;

    /**
     * Runs once when the class initializes, building each table and then setting its index fields,
     * in the same order as the declarations above.
     */
    static
    {
        // Positions 3 to 8 here, 2130968725 to 2130968730, reappear at positions 5 to 10 of
        // attrs010100afOf30, and the ids at positions 20, 22, 25 and 27 reappear there too;
        // position 11, 2130968740, is position 5 of attrs010100afOf9.
        attrs7f040038Of29=new int[]{2130968632,2130968633,2130968634,2130968725,2130968726,2130968727,2130968728,2130968729,2130968730,2130968733,2130968739,2130968740,2130968759,2130968787,2130968788,2130968791,2130968792,2130968793,2130968801,2130968804,2130968826,2130968851,2130968869,2130968873,2130968874,2130968930,2130968933,2130968966,2130968975};
        attrs7f040038Of29Index0=0;
        attrs7f040038Of29Index1=1;
        attrs7f040038Of29Index2=2;
        attrs7f040038Of29Index3=3;
        attrs7f040038Of29Index7=7;
        attrs7f040038Of29Index9=9;
        attrs7f040038Of29Index10=10;
        attrs7f040038Of29Index12=12;
        attrs7f040038Of29Index13=13;
        attrs7f040038Of29Index14=14;
        attrs7f040038Of29Index15=15;
        attrs7f040038Of29Index17=17;
        attrs7f040038Of29Index20=20;
        attrs7f040038Of29Index22=22;
        attrs7f040038Of29Index25=25;
        attrs7f040038Of29Index26=26;
        attrs7f040038Of29Index27=27;
        attrs7f040038Of29Index28=28;
        attrs010100b3Of1=new int[]{16842931};
        attrs010100b3Of1Index0=0;
        attrs0101013fOf1=new int[]{16843071};
        attrs0101013fOf1Index0=0;
        // Its ids at positions 0, 1, 3, 4 and 5 equal positions 0, 1, 13, 26 and 28 of
        // attrs7f040038Of29; only 2130968708 at position 2 appears in no other table.
        attrs7f040038Of6=new int[]{2130968632,2130968633,2130968708,2130968787,2130968933,2130968975};
        attrs7f040038Of6Index0=0;
        attrs7f040038Of6Index2=2;
        attrs7f040038Of6Index3=3;
        attrs7f040038Of6Index4=4;
        attrs7f040038Of6Index5=5;
        // Its first id, 16842994, is also position 1 of attrs010100d0Of3.
        attrs010100f2Of8=new int[]{16842994,2130968649,2130968650,2130968815,2130968816,2130968848,2130968906,2130968919};
        attrs010100f2Of8Index0=0;
        attrs010100f2Of8Index1=1;
        attrs010100f2Of8Index2=2;
        attrs010100f2Of8Index3=3;
        attrs010100f2Of8Index4=4;
        attrs010100f2Of8Index5=5;
        attrs010100f2Of8Index6=6;
        attrs010100f2Of8Index7=7;
        attrs01010119Of4=new int[]{16843033,2130968925,2130968964,2130968965};
        attrs01010119Of4Index1=1;
        attrs01010119Of4Index2=2;
        attrs01010119Of4Index3=3;
        attrs01010142Of4=new int[]{16843074,2130968959,2130968960,2130968961};
        attrs01010142Of4Index0=0;
        attrs01010142Of4Index1=1;
        attrs01010142Of4Index2=2;
        attrs01010142Of4Index3=3;
        // Its first id, 16842804, also opens attrs01010034Of22, where position 0 has no field.
        attrs01010034Of7=new int[]{16842804,16843117,16843118,16843119,16843120,16843666,16843667};
        attrs01010034Of7Index0=0;
        attrs01010034Of7Index1=1;
        attrs01010034Of7Index2=2;
        attrs01010034Of7Index3=3;
        attrs01010034Of7Index4=4;
        attrs01010034Of7Index5=5;
        attrs01010034Of7Index6=6;
        // The unnamed positions 16, 17, 20 and 21 hold 2130968772, 2130968781, 2130968942 and
        // 2130968953. These are the same four ids that fill positions 12 to 15 of
        // attrs01010095Of16, where each one is named.
        attrs01010034Of22=new int[]{16842804,2130968626,2130968627,2130968628,2130968629,2130968630,2130968744,2130968745,2130968746,2130968747,2130968749,2130968750,2130968751,2130968752,2130968760,2130968770,2130968772,2130968781,2130968807,2130968810,2130968942,2130968953};
        attrs01010034Of22Index1=1;
        attrs01010034Of22Index2=2;
        attrs01010034Of22Index3=3;
        attrs01010034Of22Index4=4;
        attrs01010034Of22Index5=5;
        attrs01010034Of22Index6=6;
        attrs01010034Of22Index7=7;
        attrs01010034Of22Index8=8;
        attrs01010034Of22Index9=9;
        attrs01010034Of22Index10=10;
        attrs01010034Of22Index11=11;
        attrs01010034Of22Index12=12;
        attrs01010034Of22Index13=13;
        attrs01010034Of22Index14=14;
        attrs01010034Of22Index15=15;
        attrs01010034Of22Index18=18;
        attrs01010034Of22Index19=19;
        // Example: position 86 holds 2130968860, and named position 116 holds 2130968989. Position
        // 1 holds 16842926, which also opens attrs010100aeOf9, and unnamed position 71 holds
        // 2130968791, which is position 15 of attrs7f040038Of29.
        attrs01010057Of127=new int[]{16842839,16842926,2130968576,2130968577,2130968578,2130968579,2130968580,2130968581,2130968582,2130968583,2130968584,2130968585,2130968586,2130968587,2130968588,2130968590,2130968591,2130968592,2130968593,2130968594,2130968595,2130968596,2130968597,2130968598,2130968599,2130968600,2130968601,2130968602,2130968603,2130968604,2130968605,2130968606,2130968607,2130968608,2130968611,2130968614,2130968615,2130968616,2130968617,2130968625,2130968640,2130968642,2130968643,2130968644,2130968645,2130968646,2130968652,2130968653,2130968704,2130968705,2130968712,2130968713,2130968714,2130968715,2130968716,2130968717,2130968718,2130968719,2130968720,2130968722,2130968731,2130968736,2130968737,2130968738,2130968741,2130968743,2130968754,2130968755,2130968756,2130968757,2130968758,2130968791,2130968799,2130968811,2130968812,2130968813,2130968814,2130968817,2130968818,2130968819,2130968820,2130968821,2130968822,2130968823,2130968824,2130968825,2130968860,2130968861,2130968862,2130968868,2130968870,2130968878,2130968879,2130968880,2130968881,2130968898,2130968899,2130968900,2130968901,2130968922,2130968923,2130968940,2130968943,2130968944,2130968945,2130968946,2130968947,2130968948,2130968949,2130968950,2130968951,2130968952,2130968976,2130968977,2130968978,2130968979,2130968989,2130968992,2130968993,2130968994,2130968995,2130968996,2130968997,2130968998,2130968999,2130969000,2130969001};
        attrs01010057Of127Index0=0;
        attrs01010057Of127Index1=1;
        attrs01010057Of127Index86=86;
        attrs01010057Of127Index116=116;
        attrs01010057Of127Index117=117;
        attrs01010057Of127Index118=118;
        attrs01010057Of127Index119=119;
        attrs01010057Of127Index120=120;
        attrs01010057Of127Index121=121;
        attrs01010057Of127Index122=122;
        attrs01010057Of127Index123=123;
        attrs01010057Of127Index124=124;
        attrs01010057Of127Index125=125;
        attrs01010057Of127Index126=126;
        attrs7f04002aOf1=new int[]{2130968618};
        attrs7f04002aOf1Index0=0;
        // The ids at positions 1 to 3 run consecutively, 2130968701 to 2130968703, and the first
        // id, 16843016, sits just above 16843015, the first id of attrs01010107Of4.
        attrs01010108Of4=new int[]{16843016,2130968701,2130968702,2130968703};
        attrs01010108Of4Index0=0;
        attrs01010108Of4Index1=1;
        attrs01010108Of4Index2=2;
        attrs01010108Of4Index3=3;
        attrs01010107Of4=new int[]{16843015,2130968647,2130968654,2130968655};
        attrs01010107Of4Index0=0;
        attrs01010107Of4Index1=1;
        attrs01010107Of4Index2=2;
        attrs01010107Of4Index3=3;
        // Position 0, 16842927, also opens attrs010100afOf30.
        attrs010100afOf9=new int[]{16842927,16842948,16843046,16843047,16843048,2130968740,2130968742,2130968829,2130968904};
        attrs010100afOf9Index0=0;
        attrs010100afOf9Index1=1;
        attrs010100afOf9Index2=2;
        attrs010100afOf9Index3=3;
        attrs010100afOf9Index4=4;
        attrs010100afOf9Index5=5;
        attrs010100afOf9Index6=6;
        attrs010100afOf9Index7=7;
        attrs010100afOf9Index8=8;
        attrs010102acOf2=new int[]{16843436,16843437};
        attrs010102acOf2Index0=0;
        attrs010102acOf2Index1=1;
        // Five of these six ids reappear at positions 1, 2, 4, 5 and 6 of attrs01010002Of23; only
        // the last, 16843232, is absent there.
        attrs0101000eOf6=new int[]{16842766,16842960,16843156,16843230,16843231,16843232};
        attrs0101000eOf6Index0=0;
        attrs0101000eOf6Index1=1;
        attrs0101000eOf6Index2=2;
        attrs0101000eOf6Index3=3;
        attrs0101000eOf6Index4=4;
        attrs0101000eOf6Index5=5;
        // Positions 0 to 12 hold thirteen ids near sixteen million, and positions 13 to 22 hold
        // ten ids above two billion; 16842960 at position 2 also opens attrs010100d0Of3.
        attrs01010002Of23=new int[]{16842754,16842766,16842960,16843014,16843156,16843230,16843231,16843233,16843234,16843235,16843236,16843237,16843375,2130968589,2130968609,2130968610,2130968620,2130968724,2130968794,2130968795,2130968854,2130968903,2130968980};
        attrs01010002Of23Index0=0;
        attrs01010002Of23Index1=1;
        attrs01010002Of23Index2=2;
        attrs01010002Of23Index3=3;
        attrs01010002Of23Index4=4;
        attrs01010002Of23Index5=5;
        attrs01010002Of23Index6=6;
        attrs01010002Of23Index7=7;
        attrs01010002Of23Index8=8;
        attrs01010002Of23Index9=9;
        attrs01010002Of23Index10=10;
        attrs01010002Of23Index11=11;
        attrs01010002Of23Index12=12;
        attrs01010002Of23Index13=13;
        attrs01010002Of23Index14=14;
        attrs01010002Of23Index15=15;
        attrs01010002Of23Index16=16;
        attrs01010002Of23Index17=17;
        attrs01010002Of23Index18=18;
        attrs01010002Of23Index19=19;
        attrs01010002Of23Index20=20;
        attrs01010002Of23Index21=21;
        attrs01010002Of23Index22=22;
        // Positions 1 to 6 hold the consecutive run 16843052 to 16843057, so only two ids of that
        // run, at positions 1 and 5, can be read through a field.
        attrs010100aeOf9=new int[]{16842926,16843052,16843053,16843054,16843055,16843056,16843057,2130968871,2130968928};
        attrs010100aeOf9Index1=1;
        attrs010100aeOf9Index5=5;
        attrs010100aeOf9Index7=7;
        attrs010100aeOf9Index8=8;
        // Position 0, 16843126, is also position 1 of attrs010100b2Of5, where it is named.
        attrs01010176Of3=new int[]{16843126,16843465,2130968855};
        attrs01010176Of3Index0=0;
        attrs01010176Of3Index2=2;
        // These two ids bracket 2130968857 and 2130968858, which sit at the unnamed positions 2
        // and 3 of attrs01010000Of5.
        attrs7f040118Of2=new int[]{2130968856,2130968859};
        attrs7f040118Of2Index0=0;
        attrs7f040118Of2Index1=1;
        // Position 4, 2130968869, is the same id as position 22 of attrs7f040038Of29 and position
        // 17 of attrs010100afOf30.
        attrs010100b2Of5=new int[]{16842930,16843126,16843131,16843362,2130968869};
        attrs010100b2Of5Index0=0;
        attrs010100b2Of5Index1=1;
        attrs010100b2Of5Index2=2;
        attrs010100b2Of5Index3=3;
        attrs010100b2Of5Index4=4;
        // The unnamed run at positions 6 to 9 is 16843105 to 16843108. Positions 10 and 11 hold
        // 16843692 and 16844165, the largest ids below two billion anywhere in this class.
        attrs01010095Of16=new int[]{16842901,16842902,16842903,16842904,16842906,16842907,16843105,16843106,16843107,16843108,16843692,16844165,2130968772,2130968781,2130968942,2130968953};
        attrs01010095Of16Index0=0;
        attrs01010095Of16Index1=1;
        attrs01010095Of16Index2=2;
        attrs01010095Of16Index3=3;
        attrs01010095Of16Index4=4;
        attrs01010095Of16Index5=5;
        attrs01010095Of16Index10=10;
        attrs01010095Of16Index11=11;
        attrs01010095Of16Index12=12;
        attrs01010095Of16Index13=13;
        attrs01010095Of16Index14=14;
        attrs01010095Of16Index15=15;
        // Positions 21 to 29 hold the consecutive run 2130968966 to 2130968974, and the lone
        // unnamed position 1 holds 16843072.
        attrs010100afOf30=new int[]{16842927,16843072,2130968648,2130968709,2130968710,2130968725,2130968726,2130968727,2130968728,2130968729,2130968730,2130968826,2130968827,2130968828,2130968847,2130968849,2130968850,2130968869,2130968930,2130968931,2130968932,2130968966,2130968967,2130968968,2130968969,2130968970,2130968971,2130968972,2130968973,2130968974};
        attrs010100afOf30Index0=0;
        attrs010100afOf30Index2=2;
        attrs010100afOf30Index3=3;
        attrs010100afOf30Index4=4;
        attrs010100afOf30Index5=5;
        attrs010100afOf30Index6=6;
        attrs010100afOf30Index7=7;
        attrs010100afOf30Index8=8;
        attrs010100afOf30Index9=9;
        attrs010100afOf30Index10=10;
        attrs010100afOf30Index11=11;
        attrs010100afOf30Index12=12;
        attrs010100afOf30Index13=13;
        attrs010100afOf30Index14=14;
        attrs010100afOf30Index15=15;
        attrs010100afOf30Index16=16;
        attrs010100afOf30Index17=17;
        attrs010100afOf30Index18=18;
        attrs010100afOf30Index19=19;
        attrs010100afOf30Index20=20;
        attrs010100afOf30Index21=21;
        attrs010100afOf30Index22=22;
        attrs010100afOf30Index23=23;
        attrs010100afOf30Index24=24;
        attrs010100afOf30Index25=25;
        attrs010100afOf30Index26=26;
        attrs010100afOf30Index27=27;
        attrs010100afOf30Index28=28;
        attrs010100afOf30Index29=29;
        // Positions 0 and 1 hold ids near sixteen million, and positions 2 to 4 hold larger ones,
        // of which only 2130968954 at position 4 has a field.
        attrs01010000Of5=new int[]{16842752,16842970,2130968857,2130968858,2130968954};
        attrs01010000Of5Index0=0;
        attrs01010000Of5Index4=4;
        // One id near sixteen million, 16842964, comes before the consecutive pair 2130968635 and
        // 2130968636.
        attrs010100d4Of3=new int[]{16842964,2130968635,2130968636};
        attrs010100d4Of3Index0=0;
        attrs010100d4Of3Index1=1;
        attrs010100d4Of3Index2=2;
        // All three ids lie near sixteen million; 16842994 and 16842995 are consecutive, and
        // 16842960 also appears at position 1 of attrs0101000eOf6 and position 2 of
        // attrs01010002Of23.
        attrs010100d0Of3=new int[]{16842960,16842994,16842995};
        attrs010100d0Of3Index0=0;
        attrs010100d0Of3Index1=1;
        attrs010100d0Of3Index2=2;
    }
}
