/*
 * Declares only int constants, with no methods or state, so callers read them by class name. The
 * first block writes literal values for uppercase and lowercase letter sets, each a base constant
 * plus numbered variants; the last block takes each value from the generated R string table. Taken
 * tier by tier, lowercase before uppercase (all bases, then all 0 variants, and so on to the 7
 * variants), the literals rise strictly from 2131886107 to 2131888828. As constant variables, the
 * literals are copied into the classes that use them when those compile, so a changed value
 * reaches them only after recompiling.
 */
package app.ids;

/**
 * @describe
 *  R常量标识类: 分组标识
 *
 */
public final class IdGroupThree {

    /** 字母，大写 **/
    public static final int resUpperA = 2131886169;
    /**
     * Uppercase A set: the base resUpperA above plus A0 to A6, eight values in all, rising from
     * 2131886169 to 2131888749, a spread of 2580.
     */
    public static final int resUpperA0 = 2131886306;
    public static final int resUpperA1 = 2131886391;
    public static final int resUpperA2 = 2131886501;
    /**
     * A3 jumps 1585 past A2 (2131886501 to 2131888086); for every uppercase letter the 0 to 2
     * variants lie in the 21318863xx to 21318865xx range and the 3 to 6 variants in the 21318880xx
     * to 21318888xx range.
     */
    public static final int resUpperA3 = 2131888086;
    public static final int resUpperA4 = 2131888476;
    public static final int resUpperA5 = 2131888608;
    public static final int resUpperA6 = 2131888749;

    /**
     * Uppercase B set, 2131886171 to 2131888754; at each suffix its value sits above the matching
     * A value, e.g. B0 2131886307 against A0 2131886306.
     */
    public static final int resUpperB = 2131886171;
    public static final int resUpperB0 = 2131886307;
    public static final int resUpperB1 = 2131886392;
    public static final int resUpperB2 = 2131886503;
    public static final int resUpperB3 = 2131888087;
    public static final int resUpperB4 = 2131888486;
    public static final int resUpperB5 = 2131888610;
    public static final int resUpperB6 = 2131888754;

    /**
     * Uppercase C set, 2131886173 to 2131888760; C5 at 2131888636 stands 26 above B5 at
     * 2131888610, the widest step between neighbouring uppercase 5 variants.
     */
    public static final int resUpperC = 2131886173;
    public static final int resUpperC0 = 2131886308;
    public static final int resUpperC1 = 2131886393;
    public static final int resUpperC2 = 2131886505;
    public static final int resUpperC3 = 2131888088;
    public static final int resUpperC4 = 2131888488;
    public static final int resUpperC5 = 2131888636;
    public static final int resUpperC6 = 2131888760;

    /**
     * Uppercase D set, 2131886174 to 2131888763; its base is only 1 above resUpperC, while D0 is 4
     * above C0 (2131886312 against 2131886308).
     */
    public static final int resUpperD = 2131886174;
    public static final int resUpperD0 = 2131886312;
    public static final int resUpperD1 = 2131886394;
    public static final int resUpperD2 = 2131886506;
    public static final int resUpperD3 = 2131888089;
    public static final int resUpperD4 = 2131888489;
    public static final int resUpperD5 = 2131888641;
    public static final int resUpperD6 = 2131888763;

    /**
     * Uppercase E set, 2131886175 to 2131888765; E4 at 2131888492 sits 3 above D4 at 2131888489.
     */
    public static final int resUpperE = 2131886175;
    public static final int resUpperE0 = 2131886313;
    public static final int resUpperE1 = 2131886397;
    public static final int resUpperE2 = 2131886507;
    public static final int resUpperE3 = 2131888090;
    public static final int resUpperE4 = 2131888492;
    public static final int resUpperE5 = 2131888651;
    public static final int resUpperE6 = 2131888765;

    /**
     * Uppercase F set, 2131886176 to 2131888767; like each uppercase set it keeps one value per
     * suffix 0 to 6 and has no 7 variant.
     */
    public static final int resUpperF = 2131886176;
    public static final int resUpperF0 = 2131886314;
    public static final int resUpperF1 = 2131886399;
    public static final int resUpperF2 = 2131886509;
    public static final int resUpperF3 = 2131888091;
    public static final int resUpperF4 = 2131888495;
    public static final int resUpperF5 = 2131888652;
    public static final int resUpperF6 = 2131888767;

    /**
     * Uppercase G set, 2131886177 to 2131888768; the 6 variants from F6 through N6 climb by
     * exactly 1 per letter, 2131888767 to 2131888775.
     */
    public static final int resUpperG = 2131886177;
    public static final int resUpperG0 = 2131886315;
    public static final int resUpperG1 = 2131886400;
    public static final int resUpperG2 = 2131886510;
    public static final int resUpperG3 = 2131888092;
    public static final int resUpperG4 = 2131888496;
    public static final int resUpperG5 = 2131888655;
    public static final int resUpperG6 = 2131888768;

    /**
     * Uppercase H set, 2131886179 to 2131888769; its base skips 2 past resUpperG at 2131886177.
     */
    public static final int resUpperH = 2131886179;
    public static final int resUpperH0 = 2131886316;
    public static final int resUpperH1 = 2131886401;
    public static final int resUpperH2 = 2131886511;
    public static final int resUpperH3 = 2131888093;
    public static final int resUpperH4 = 2131888497;
    public static final int resUpperH5 = 2131888656;
    public static final int resUpperH6 = 2131888769;

    public static final int resUpperI = 2131886180;
    public static final int resUpperI0 = 2131886317;
    public static final int resUpperI1 = 2131886406;
    public static final int resUpperI2 = 2131886512;
    public static final int resUpperI3 = 2131888094;
    public static final int resUpperI4 = 2131888498;
    public static final int resUpperI5 = 2131888657;
    public static final int resUpperI6 = 2131888770;

    /**
     * Uppercase J set, 2131886184 to 2131888771; the base is 4 past resUpperI, yet J0 is only 1
     * past I0 (2131886318 against 2131886317).
     */
    public static final int resUpperJ = 2131886184;
    public static final int resUpperJ0 = 2131886318;
    public static final int resUpperJ1 = 2131886407;
    public static final int resUpperJ2 = 2131886513;
    public static final int resUpperJ3 = 2131888095;
    public static final int resUpperJ4 = 2131888499;
    public static final int resUpperJ5 = 2131888658;
    public static final int resUpperJ6 = 2131888771;

    /**
     * Uppercase K set, 2131886187 to 2131888772; K3 at 2131888096 lies in the run A3 to N3, which
     * rises by exactly 1 per letter from 2131888086 to 2131888099.
     */
    public static final int resUpperK = 2131886187;
    public static final int resUpperK0 = 2131886319;
    public static final int resUpperK1 = 2131886408;
    public static final int resUpperK2 = 2131886514;
    public static final int resUpperK3 = 2131888096;
    public static final int resUpperK4 = 2131888500;
    public static final int resUpperK5 = 2131888661;
    public static final int resUpperK6 = 2131888772;

    /**
     * Uppercase L set, 2131886189 to 2131888773; L4 at 2131888504 is 4 above K4 at 2131888500.
     */
    public static final int resUpperL = 2131886189;
    public static final int resUpperL0 = 2131886320;
    public static final int resUpperL1 = 2131886409;
    public static final int resUpperL2 = 2131886515;
    public static final int resUpperL3 = 2131888097;
    public static final int resUpperL4 = 2131888504;
    public static final int resUpperL5 = 2131888662;
    public static final int resUpperL6 = 2131888773;

    /**
     * Uppercase M set, 2131886190 to 2131888774; M4 at 2131888516 stands 12 above L4, the widest
     * step between neighbouring uppercase 4 variants.
     */
    public static final int resUpperM = 2131886190;
    public static final int resUpperM0 = 2131886321;
    public static final int resUpperM1 = 2131886410;
    public static final int resUpperM2 = 2131886516;
    public static final int resUpperM3 = 2131888098;
    public static final int resUpperM4 = 2131888516;
    public static final int resUpperM5 = 2131888663;
    public static final int resUpperM6 = 2131888774;

    /**
     * Uppercase N set, 2131886191 to 2131888775; the bases from resUpperL to resUpperN rise by 1,
     * and the next base, resUpperO, is 21 higher at 2131886212.
     */
    public static final int resUpperN = 2131886191;
    public static final int resUpperN0 = 2131886322;
    public static final int resUpperN1 = 2131886411;
    public static final int resUpperN2 = 2131886518;
    public static final int resUpperN3 = 2131888099;
    public static final int resUpperN4 = 2131888517;
    public static final int resUpperN5 = 2131888664;
    public static final int resUpperN6 = 2131888775;

    /**
     * Uppercase O set, 2131886212 to 2131888778; O3 at 2131888102 is 3 above N3, ending the
     * 1-per-letter run of the 3 variants.
     */
    public static final int resUpperO = 2131886212;
    public static final int resUpperO0 = 2131886324;
    public static final int resUpperO1 = 2131886412;
    public static final int resUpperO2 = 2131886520;
    public static final int resUpperO3 = 2131888102;
    public static final int resUpperO4 = 2131888518;
    public static final int resUpperO5 = 2131888670;
    public static final int resUpperO6 = 2131888778;

    /**
     * Uppercase P set, 2131886213 to 2131888779; P3 at 2131888259 is 157 above O3 at 2131888102,
     * the largest gap inside the uppercase 3 variants.
     */
    public static final int resUpperP = 2131886213;
    public static final int resUpperP0 = 2131886326;
    public static final int resUpperP1 = 2131886413;
    public static final int resUpperP2 = 2131886521;
    public static final int resUpperP3 = 2131888259;
    public static final int resUpperP4 = 2131888519;
    public static final int resUpperP5 = 2131888675;
    public static final int resUpperP6 = 2131888779;

    /**
     * Uppercase Q set, 2131886214 to 2131888785; Q6 jumps 6 past P6 at 2131888779.
     */
    public static final int resUpperQ = 2131886214;
    public static final int resUpperQ0 = 2131886328;
    public static final int resUpperQ1 = 2131886414;
    public static final int resUpperQ2 = 2131886523;
    public static final int resUpperQ3 = 2131888260;
    public static final int resUpperQ4 = 2131888523;
    public static final int resUpperQ5 = 2131888676;
    public static final int resUpperQ6 = 2131888785;

    /**
     * Uppercase R set, 2131886220 to 2131888788; the base is 6 past resUpperQ while R0 is 4 past
     * Q0 (2131886332 against 2131886328).
     */
    public static final int resUpperR = 2131886220;
    public static final int resUpperR0 = 2131886332;
    public static final int resUpperR1 = 2131886415;
    public static final int resUpperR2 = 2131886526;
    public static final int resUpperR3 = 2131888265;
    public static final int resUpperR4 = 2131888526;
    public static final int resUpperR5 = 2131888677;
    public static final int resUpperR6 = 2131888788;

    /**
     * Uppercase S set, 2131886226 to 2131888791; S5 at 2131888687 is 10 above R5 at 2131888677.
     */
    public static final int resUpperS = 2131886226;
    public static final int resUpperS0 = 2131886333;
    public static final int resUpperS1 = 2131886417;
    public static final int resUpperS2 = 2131886527;
    public static final int resUpperS3 = 2131888267;
    public static final int resUpperS4 = 2131888527;
    public static final int resUpperS5 = 2131888687;
    public static final int resUpperS6 = 2131888791;

    /**
     * Uppercase T set, 2131886227 to 2131888795; T6 is 4 above S6 at 2131888791.
     */
    public static final int resUpperT = 2131886227;
    public static final int resUpperT0 = 2131886334;
    public static final int resUpperT1 = 2131886418;
    public static final int resUpperT2 = 2131886528;
    public static final int resUpperT3 = 2131888268;
    public static final int resUpperT4 = 2131888528;
    public static final int resUpperT5 = 2131888688;
    public static final int resUpperT6 = 2131888795;

    /**
     * Uppercase U set, 2131886235 to 2131888796; the base lies 8 past resUpperT at 2131886227.
     */
    public static final int resUpperU = 2131886235;
    public static final int resUpperU0 = 2131886335;
    public static final int resUpperU1 = 2131886419;
    public static final int resUpperU2 = 2131886529;
    public static final int resUpperU3 = 2131888269;
    public static final int resUpperU4 = 2131888529;
    public static final int resUpperU5 = 2131888692;
    public static final int resUpperU6 = 2131888796;

    /**
     * Uppercase V set, 2131886236 to 2131888801; V0 at 2131886338 is 3 above U0 at 2131886335.
     */
    public static final int resUpperV = 2131886236;
    public static final int resUpperV0 = 2131886338;
    public static final int resUpperV1 = 2131886420;
    public static final int resUpperV2 = 2131886530;
    public static final int resUpperV3 = 2131888271;
    public static final int resUpperV4 = 2131888531;
    public static final int resUpperV5 = 2131888697;
    public static final int resUpperV6 = 2131888801;

    /**
     * Uppercase W set, 2131886237 to 2131888810; W6 lies 9 past V6 at 2131888801.
     */
    public static final int resUpperW = 2131886237;
    public static final int resUpperW0 = 2131886343;
    public static final int resUpperW1 = 2131886422;
    public static final int resUpperW2 = 2131886531;
    public static final int resUpperW3 = 2131888272;
    public static final int resUpperW4 = 2131888533;
    public static final int resUpperW5 = 2131888698;
    public static final int resUpperW6 = 2131888810;

    /**
     * Uppercase X set, 2131886258 to 2131888811; its base is 21 above resUpperW, the same gap as
     * from resUpperN to resUpperO.
     */
    public static final int resUpperX = 2131886258;
    public static final int resUpperX0 = 2131886345;
    public static final int resUpperX1 = 2131886424;
    public static final int resUpperX2 = 2131886532;
    public static final int resUpperX3 = 2131888281;
    public static final int resUpperX4 = 2131888540;
    public static final int resUpperX5 = 2131888699;
    public static final int resUpperX6 = 2131888811;

    /**
     * Uppercase Y set, 2131886260 to 2131888812; each Y value is greater than the X value of the
     * same suffix, by 1 to 3, the 3 being Y5 2131888702 against X5 2131888699.
     */
    public static final int resUpperY = 2131886260;
    public static final int resUpperY0 = 2131886347;
    public static final int resUpperY1 = 2131886425;
    public static final int resUpperY2 = 2131886533;
    public static final int resUpperY3 = 2131888282;
    public static final int resUpperY4 = 2131888541;
    public static final int resUpperY5 = 2131888702;
    public static final int resUpperY6 = 2131888812;

    /**
     * Uppercase Z set, 2131886261 to 2131888814, the last uppercase set; resUpperZ6 is the largest
     * uppercase value, and only resLowerA7 to resLowerK7 exceed it.
     */
    public static final int resUpperZ = 2131886261;
    public static final int resUpperZ0 = 2131886348;
    public static final int resUpperZ1 = 2131886426;
    public static final int resUpperZ2 = 2131886534;
    public static final int resUpperZ3 = 2131888284;
    public static final int resUpperZ4 = 2131888543;
    public static final int resUpperZ5 = 2131888703;
    public static final int resUpperZ6 = 2131888814;

    /** 字母，小写 **/
    public static final int resLowerA = 2131886107;
    /**
     * Lowercase a set: resLowerA above plus A0 to A7, nine values, from 2131886107, the smallest
     * literal in the class, to 2131888816.
     */
    public static final int resLowerA0 = 2131886263;
    public static final int resLowerA1 = 2131886352;
    public static final int resLowerA2 = 2131886432;
    public static final int resLowerA3 = 2131886535;
    public static final int resLowerA4 = 2131888285;
    public static final int resLowerA5 = 2131888544;
    public static final int resLowerA6 = 2131888704;
    /**
     * A 7 variant exists only for the lowercase sets a through k; the sets l to z stop at 6.
     */
    public static final int resLowerA7 = 2131888816;

    /**
     * Lowercase b set, 2131886108 to 2131888817; every b value exceeds the a value of the same
     * suffix, e.g. resLowerB0 2131886264 against resLowerA0 2131886263.
     */
    public static final int resLowerB = 2131886108;
    public static final int resLowerB0 = 2131886264;
    public static final int resLowerB1 = 2131886353;
    public static final int resLowerB2 = 2131886435;
    public static final int resLowerB3 = 2131886536;
    public static final int resLowerB4 = 2131888286;
    public static final int resLowerB5 = 2131888545;
    public static final int resLowerB6 = 2131888705;
    public static final int resLowerB7 = 2131888817;

    /**
     * Lowercase c set, 2131886113 to 2131888819; c4 at 2131888305 is 19 above b4 at 2131888286.
     */
    public static final int resLowerC = 2131886113;
    public static final int resLowerC0 = 2131886265;
    public static final int resLowerC1 = 2131886354;
    public static final int resLowerC2 = 2131886438;
    public static final int resLowerC3 = 2131886537;
    public static final int resLowerC4 = 2131888305;
    public static final int resLowerC5 = 2131888546;
    public static final int resLowerC6 = 2131888706;
    public static final int resLowerC7 = 2131888819;

    /**
     * Lowercase d set, 2131886116 to 2131888820; d2 at 2131886441 sits 3 above c2 at 2131886438.
     */
    public static final int resLowerD = 2131886116;
    public static final int resLowerD0 = 2131886266;
    public static final int resLowerD1 = 2131886355;
    public static final int resLowerD2 = 2131886441;
    public static final int resLowerD3 = 2131886538;
    public static final int resLowerD4 = 2131888306;
    public static final int resLowerD5 = 2131888547;
    public static final int resLowerD6 = 2131888707;
    public static final int resLowerD7 = 2131888820;

    /**
     * Lowercase e set, 2131886120 to 2131888821; e0 at 2131886273 is 7 above d0 at 2131886266.
     */
    public static final int resLowerE = 2131886120;
    public static final int resLowerE0 = 2131886273;
    public static final int resLowerE1 = 2131886356;
    public static final int resLowerE2 = 2131886442;
    public static final int resLowerE3 = 2131886539;
    public static final int resLowerE4 = 2131888307;
    public static final int resLowerE5 = 2131888548;
    public static final int resLowerE6 = 2131888708;
    public static final int resLowerE7 = 2131888821;

    /**
     * Lowercase f set, 2131886121 to 2131888822; the 5 variants from a5 to h5 climb by exactly 1
     * per letter, 2131888544 to 2131888551, with f5 inside that run.
     */
    public static final int resLowerF = 2131886121;
    public static final int resLowerF0 = 2131886274;
    public static final int resLowerF1 = 2131886358;
    public static final int resLowerF2 = 2131886444;
    public static final int resLowerF3 = 2131886540;
    public static final int resLowerF4 = 2131888308;
    public static final int resLowerF5 = 2131888549;
    public static final int resLowerF6 = 2131888709;
    public static final int resLowerF7 = 2131888822;

    /**
     * Lowercase g set, 2131886122 to 2131888823; g2 at 2131886451 is 7 above f2 at 2131886444.
     */
    public static final int resLowerG = 2131886122;
    public static final int resLowerG0 = 2131886276;
    public static final int resLowerG1 = 2131886359;
    public static final int resLowerG2 = 2131886451;
    public static final int resLowerG3 = 2131886541;
    public static final int resLowerG4 = 2131888309;
    public static final int resLowerG5 = 2131888550;
    public static final int resLowerG6 = 2131888710;
    public static final int resLowerG7 = 2131888823;

    /**
     * Lowercase h set, 2131886126 to 2131888824; h4 at 2131888313 is 4 above g4 at 2131888309.
     */
    public static final int resLowerH = 2131886126;
    public static final int resLowerH0 = 2131886277;
    public static final int resLowerH1 = 2131886360;
    public static final int resLowerH2 = 2131886452;
    public static final int resLowerH3 = 2131886542;
    public static final int resLowerH4 = 2131888313;
    public static final int resLowerH5 = 2131888551;
    public static final int resLowerH6 = 2131888711;
    public static final int resLowerH7 = 2131888824;

    /**
     * Lowercase i set, 2131886128 to 2131888825; i5 at 2131888555 is 4 above h5, ending the
     * 1-per-letter run of the 5 variants.
     */
    public static final int resLowerI = 2131886128;
    public static final int resLowerI0 = 2131886278;
    public static final int resLowerI1 = 2131886361;
    public static final int resLowerI2 = 2131886453;
    public static final int resLowerI3 = 2131886543;
    public static final int resLowerI4 = 2131888315;
    public static final int resLowerI5 = 2131888555;
    public static final int resLowerI6 = 2131888712;
    public static final int resLowerI7 = 2131888825;

    /**
     * Lowercase j set, 2131886130 to 2131888826; j1 at 2131886365 is 4 above i1 at 2131886361.
     */
    public static final int resLowerJ = 2131886130;
    public static final int resLowerJ0 = 2131886279;
    public static final int resLowerJ1 = 2131886365;
    public static final int resLowerJ2 = 2131886456;
    public static final int resLowerJ3 = 2131886544;
    public static final int resLowerJ4 = 2131888316;
    public static final int resLowerJ5 = 2131888556;
    public static final int resLowerJ6 = 2131888713;
    public static final int resLowerJ7 = 2131888826;

    /**
     * Lowercase k set, 2131886147 to 2131888828, the last set with a 7 variant; resLowerK7 is the
     * largest literal in the class.
     */
    public static final int resLowerK = 2131886147;
    public static final int resLowerK0 = 2131886280;
    public static final int resLowerK1 = 2131886366;
    public static final int resLowerK2 = 2131886461;
    public static final int resLowerK3 = 2131886545;
    public static final int resLowerK4 = 2131888317;
    public static final int resLowerK5 = 2131888558;
    public static final int resLowerK6 = 2131888715;
    public static final int resLowerK7 = 2131888828;

    /**
     * Lowercase l set, 2131886148 to 2131888716, eight values with no 7 variant; its base is 1
     * above resLowerK although the k base sits 17 above resLowerJ.
     */
    public static final int resLowerL = 2131886148;
    public static final int resLowerL0 = 2131886290;
    public static final int resLowerL1 = 2131886370;
    public static final int resLowerL2 = 2131886469;
    public static final int resLowerL3 = 2131886546;
    public static final int resLowerL4 = 2131888321;
    public static final int resLowerL5 = 2131888559;
    public static final int resLowerL6 = 2131888716;

    /**
     * Lowercase m set, 2131886149 to 2131888717; m2 at 2131886476 is 7 above l2 at 2131886469.
     */
    public static final int resLowerM = 2131886149;
    public static final int resLowerM0 = 2131886291;
    public static final int resLowerM1 = 2131886371;
    public static final int resLowerM2 = 2131886476;
    public static final int resLowerM3 = 2131886547;
    public static final int resLowerM4 = 2131888322;
    public static final int resLowerM5 = 2131888561;
    public static final int resLowerM6 = 2131888717;

    /**
     * Lowercase n set, 2131886150 to 2131888718; n3 at 2131886549 is 2 above m3 at 2131886547, the
     * first break in the 1-per-letter run of 3 variants that starts at a3.
     */
    public static final int resLowerN = 2131886150;
    public static final int resLowerN0 = 2131886292;
    public static final int resLowerN1 = 2131886372;
    public static final int resLowerN2 = 2131886482;
    public static final int resLowerN3 = 2131886549;
    public static final int resLowerN4 = 2131888325;
    public static final int resLowerN5 = 2131888562;
    public static final int resLowerN6 = 2131888718;

    /**
     * Lowercase o set, 2131886154 to 2131888721; the base is 4 above resLowerN, and o1 at
     * 2131886377 is 5 above n1.
     */
    public static final int resLowerO = 2131886154;
    public static final int resLowerO0 = 2131886293;
    public static final int resLowerO1 = 2131886377;
    public static final int resLowerO2 = 2131886483;
    public static final int resLowerO3 = 2131886550;
    public static final int resLowerO4 = 2131888326;
    public static final int resLowerO5 = 2131888563;
    public static final int resLowerO6 = 2131888721;

    /**
     * Lowercase p set, 2131886155 to 2131888722; p4 at 2131888331 is 5 above o4 at 2131888326.
     */
    public static final int resLowerP = 2131886155;
    public static final int resLowerP0 = 2131886294;
    public static final int resLowerP1 = 2131886378;
    public static final int resLowerP2 = 2131886484;
    public static final int resLowerP3 = 2131886551;
    public static final int resLowerP4 = 2131888331;
    public static final int resLowerP5 = 2131888568;
    public static final int resLowerP6 = 2131888722;

    /**
     * Lowercase q set, 2131886157 to 2131888723; q4 at 2131888341 is 10 above p4.
     */
    public static final int resLowerQ = 2131886157;
    public static final int resLowerQ0 = 2131886296;
    public static final int resLowerQ1 = 2131886379;
    public static final int resLowerQ2 = 2131886489;
    public static final int resLowerQ3 = 2131886552;
    public static final int resLowerQ4 = 2131888341;
    public static final int resLowerQ5 = 2131888570;
    public static final int resLowerQ6 = 2131888723;

    /**
     * Lowercase r set, 2131886158 to 2131888725; r5 at 2131888589 is 19 above q5 at 2131888570.
     */
    public static final int resLowerR = 2131886158;
    public static final int resLowerR0 = 2131886297;
    public static final int resLowerR1 = 2131886380;
    public static final int resLowerR2 = 2131886490;
    public static final int resLowerR3 = 2131886554;
    public static final int resLowerR4 = 2131888342;
    public static final int resLowerR5 = 2131888589;
    public static final int resLowerR6 = 2131888725;

    /**
     * Lowercase s set, 2131886159 to 2131888732; s6 is 7 above r6 at 2131888725.
     */
    public static final int resLowerS = 2131886159;
    public static final int resLowerS0 = 2131886298;
    public static final int resLowerS1 = 2131886381;
    public static final int resLowerS2 = 2131886491;
    public static final int resLowerS3 = 2131886557;
    public static final int resLowerS4 = 2131888343;
    public static final int resLowerS5 = 2131888590;
    public static final int resLowerS6 = 2131888732;

    /**
     * Lowercase t set, 2131886160 to 2131888740; t4 at 2131888358 is 15 above s4 at 2131888343.
     */
    public static final int resLowerT = 2131886160;
    public static final int resLowerT0 = 2131886299;
    public static final int resLowerT1 = 2131886382;
    public static final int resLowerT2 = 2131886492;
    public static final int resLowerT3 = 2131886559;
    public static final int resLowerT4 = 2131888358;
    public static final int resLowerT5 = 2131888591;
    public static final int resLowerT6 = 2131888740;

    /**
     * Lowercase u set, 2131886163 to 2131888741; u3 at 2131886561 is the last lowercase 3 variant
     * in the lower range, since the 3 variants from v3 on begin at 2131888066.
     */
    public static final int resLowerU = 2131886163;
    public static final int resLowerU0 = 2131886300;
    public static final int resLowerU1 = 2131886383;
    public static final int resLowerU2 = 2131886493;
    public static final int resLowerU3 = 2131886561;
    public static final int resLowerU4 = 2131888359;
    public static final int resLowerU5 = 2131888592;
    public static final int resLowerU6 = 2131888741;

    /**
     * Lowercase v set, 2131886164 to 2131888742; v4 at 2131888382 is 23 above u4 at 2131888359.
     */
    public static final int resLowerV = 2131886164;
    public static final int resLowerV0 = 2131886301;
    public static final int resLowerV1 = 2131886386;
    public static final int resLowerV2 = 2131886494;
    /**
     * v3 to z3 take values from 2131888066 to 2131888085, just below resUpperA3 at 2131888086, so
     * for v through z the jump to the high range comes between suffix 2 and 3 rather than 3 and 4.
     */
    public static final int resLowerV3 = 2131888066;
    public static final int resLowerV4 = 2131888382;
    public static final int resLowerV5 = 2131888593;
    public static final int resLowerV6 = 2131888742;

    /**
     * Lowercase w set, 2131886165 to 2131888743; w4 at 2131888412 is 30 above v4.
     */
    public static final int resLowerW = 2131886165;
    public static final int resLowerW0 = 2131886302;
    public static final int resLowerW1 = 2131886387;
    public static final int resLowerW2 = 2131886496;
    public static final int resLowerW3 = 2131888080;
    public static final int resLowerW4 = 2131888412;
    public static final int resLowerW5 = 2131888594;
    public static final int resLowerW6 = 2131888743;

    /**
     * Lowercase x set, 2131886166 to 2131888744; x3 at 2131888083 is 3 above w3 at 2131888080.
     */
    public static final int resLowerX = 2131886166;
    public static final int resLowerX0 = 2131886303;
    public static final int resLowerX1 = 2131886388;
    public static final int resLowerX2 = 2131886497;
    public static final int resLowerX3 = 2131888083;
    public static final int resLowerX4 = 2131888416;
    public static final int resLowerX5 = 2131888595;
    public static final int resLowerX6 = 2131888744;

    /**
     * Lowercase y set, 2131886167 to 2131888746; y4 at 2131888474 is 58 above x4 at 2131888416,
     * the widest step among the lowercase 4 variants.
     */
    public static final int resLowerY = 2131886167;
    public static final int resLowerY0 = 2131886304;
    public static final int resLowerY1 = 2131886389;
    public static final int resLowerY2 = 2131886498;
    public static final int resLowerY3 = 2131888084;
    public static final int resLowerY4 = 2131888474;
    public static final int resLowerY5 = 2131888602;
    public static final int resLowerY6 = 2131888746;

    /**
     * Lowercase z set, 2131886168 to 2131888748; each z value lies below the uppercase A value of
     * the same suffix, by 1 except z5, which is 5 below A5, so the lowercase sets end where the
     * uppercase sets begin.
     */
    public static final int resLowerZ = 2131886168;
    public static final int resLowerZ0 = 2131886305;
    public static final int resLowerZ1 = 2131886390;
    public static final int resLowerZ2 = 2131886500;
    public static final int resLowerZ3 = 2131888085;
    public static final int resLowerZ4 = 2131888475;
    public static final int resLowerZ5 = 2131888603;
    public static final int resLowerZ6 = 2131888748;

    /** Plain names the code reads; each refers to the one generated R. */
    public static final int a_backup_notification_disabled = com.weltenix.smsshare2.R.string.a_backup_notification_disabled;
    /**
     * Each alias reads the R.string field of the identical name, so renaming either side alone
     * stops this class from compiling.
     */
    public static final int a_exporting_wait = com.weltenix.smsshare2.R.string.a_exporting_wait;
    public static final int a_job_already_running = com.weltenix.smsshare2.R.string.a_job_already_running;
    public static final int a_network_required = com.weltenix.smsshare2.R.string.a_network_required;
    public static final int addingHeaderFooter = com.weltenix.smsshare2.R.string.addingHeaderFooter;
    public static final int addingPassword = com.weltenix.smsshare2.R.string.addingPassword;
    public static final int all_categories = com.weltenix.smsshare2.R.string.all_categories;
    public static final int all_languages = com.weltenix.smsshare2.R.string.all_languages;
    public static final int app_name = com.weltenix.smsshare2.R.string.app_name;
    public static final int autoWidthFormat = com.weltenix.smsshare2.R.string.autoWidthFormat;
    public static final int cancel = com.weltenix.smsshare2.R.string.cancel;
    public static final int cancelingTitle = com.weltenix.smsshare2.R.string.cancelingTitle;
    public static final int conversationHeader = com.weltenix.smsshare2.R.string.conversationHeader;
    public static final int conversationTitle = com.weltenix.smsshare2.R.string.conversationTitle;
    public static final int csv_description = com.weltenix.smsshare2.R.string.csv_description;
    public static final int csv_title = com.weltenix.smsshare2.R.string.csv_title;
    public static final int default_font = com.weltenix.smsshare2.R.string.default_font;
    /**
     * The name deselete_all is matched letter for letter against R.string, so it must be kept as
     * written on both sides.
     */
    public static final int deselete_all = com.weltenix.smsshare2.R.string.deselete_all;
    public static final int error_comments_required = com.weltenix.smsshare2.R.string.error_comments_required;
    public static final int error_invalid_email = com.weltenix.smsshare2.R.string.error_invalid_email;
    public static final int error_required = com.weltenix.smsshare2.R.string.error_required;
    public static final int exportFileName = com.weltenix.smsshare2.R.string.exportFileName;
    public static final int exportFinished = com.weltenix.smsshare2.R.string.exportFinished;
    public static final int export_media_explanation = com.weltenix.smsshare2.R.string.export_media_explanation;
    public static final int featuresClassName = com.weltenix.smsshare2.R.string.featuresClassName;
    public static final int fileFormatTitle = com.weltenix.smsshare2.R.string.fileFormatTitle;
    public static final int finishing = com.weltenix.smsshare2.R.string.finishing;
    public static final int fixedWidthFormat = com.weltenix.smsshare2.R.string.fixedWidthFormat;
    public static final int font_load_error = com.weltenix.smsshare2.R.string.font_load_error;
    public static final int footerText = com.weltenix.smsshare2.R.string.footerText;
    public static final int headerFormat = com.weltenix.smsshare2.R.string.headerFormat;
    public static final int html_description = com.weltenix.smsshare2.R.string.html_description;
    public static final int html_title = com.weltenix.smsshare2.R.string.html_title;
    public static final int learn_more = com.weltenix.smsshare2.R.string.learn_more;
    public static final int load_error = com.weltenix.smsshare2.R.string.load_error;
    public static final int messagesCountFormat = com.weltenix.smsshare2.R.string.messagesCountFormat;
    public static final int messagesTitle = com.weltenix.smsshare2.R.string.messagesTitle;
    public static final int minColumnsWarning = com.weltenix.smsshare2.R.string.minColumnsWarning;
    public static final int multiConversationHeader = com.weltenix.smsshare2.R.string.multiConversationHeader;
    public static final int multipleConversationsTitle = com.weltenix.smsshare2.R.string.multipleConversationsTitle;
    public static final int no_internet = com.weltenix.smsshare2.R.string.no_internet;
    public static final int notInstalled = com.weltenix.smsshare2.R.string.notInstalled;
    public static final int numberedHeaderFormat = com.weltenix.smsshare2.R.string.numberedHeaderFormat;
    /**
     * The param aliases from here to paramYear share one prefix; like every alias they take their
     * value from R rather than being written as literals like the letter sets.
     */
    public static final int paramAutomationName = com.weltenix.smsshare2.R.string.paramAutomationName;
    public static final int paramConversationsCount = com.weltenix.smsshare2.R.string.paramConversationsCount;
    public static final int paramDate = com.weltenix.smsshare2.R.string.paramDate;
    public static final int paramDateTime = com.weltenix.smsshare2.R.string.paramDateTime;
    public static final int paramDay = com.weltenix.smsshare2.R.string.paramDay;
    public static final int paramEndDate = com.weltenix.smsshare2.R.string.paramEndDate;
    public static final int paramGroupName = com.weltenix.smsshare2.R.string.paramGroupName;
    public static final int paramMessagesCount = com.weltenix.smsshare2.R.string.paramMessagesCount;
    public static final int paramMonth = com.weltenix.smsshare2.R.string.paramMonth;
    public static final int paramMonthName = com.weltenix.smsshare2.R.string.paramMonthName;
    public static final int paramMyTitle = com.weltenix.smsshare2.R.string.paramMyTitle;
    public static final int paramRecipientNumber = com.weltenix.smsshare2.R.string.paramRecipientNumber;
    public static final int paramRecipientTitle = com.weltenix.smsshare2.R.string.paramRecipientTitle;
    public static final int paramRecipientsCount = com.weltenix.smsshare2.R.string.paramRecipientsCount;
    public static final int paramStartDate = com.weltenix.smsshare2.R.string.paramStartDate;
    public static final int paramYear = com.weltenix.smsshare2.R.string.paramYear;
    /**
     * The pdf aliases sort before pdf_description because uppercase letters come before the
     * underscore in character order, which is the order these aliases follow.
     */
    public static final int pdfAuthor = com.weltenix.smsshare2.R.string.pdfAuthor;
    public static final int pdfPasswordPrintError = com.weltenix.smsshare2.R.string.pdfPasswordPrintError;
    public static final int pdf_description = com.weltenix.smsshare2.R.string.pdf_description;
    public static final int pdf_title = com.weltenix.smsshare2.R.string.pdf_title;
    public static final int photos_description = com.weltenix.smsshare2.R.string.photos_description;
    public static final int photos_title = com.weltenix.smsshare2.R.string.photos_title;
    public static final int plain_formats_subtitle = com.weltenix.smsshare2.R.string.plain_formats_subtitle;
    public static final int promoAppSummary = com.weltenix.smsshare2.R.string.promoAppSummary;
    public static final int promoAppTitle = com.weltenix.smsshare2.R.string.promoAppTitle;
    public static final int select_font = com.weltenix.smsshare2.R.string.select_font;
    public static final int show_link_previews_explanation = com.weltenix.smsshare2.R.string.show_link_previews_explanation;
    public static final int sprintf_restorable_tips = com.weltenix.smsshare2.R.string.sprintf_restorable_tips;
    public static final int text_description = com.weltenix.smsshare2.R.string.text_description;
    public static final int text_title = com.weltenix.smsshare2.R.string.text_title;
    public static final int try_again = com.weltenix.smsshare2.R.string.try_again;
    public static final int visual_formats_subtitle = com.weltenix.smsshare2.R.string.visual_formats_subtitle;
    public static final int waitingPosition = com.weltenix.smsshare2.R.string.waitingPosition;
    /**
     * writingFileMessage closes the alias block, which is listed in case-sensitive character order
     * of the names.
     */
    public static final int writingFileMessage = com.weltenix.smsshare2.R.string.writingFileMessage;
}
