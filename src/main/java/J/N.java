/*
 * Declares static native methods with no Java bodies, so each call goes straight to code in a
 * native library bound through JNI. The class has no fields, so no state is kept on the Java side
 * between calls. Nothing here loads that library, so it must be loaded before the first call or
 * the JVM throws UnsatisfiedLinkError. Arguments are primitives, strings, arrays and plain object
 * references. Results are primitives, strings, arrays or nothing.
 */
package J;

/**
 * Entry points implemented in the native library.
 */
public class N {
    /**
     * Under JNI name mangling '$' becomes '_00024', so the default symbol is
     * Java_J_N_M_00024oMD214. A library that registers its functions with RegisterNatives can bind
     * any symbol instead. No name in this class is overloaded, so the short mangled form without a
     * signature suffix is enough.
     */
    public static native long M$oMD214(String text, long value, int number, int number2, int number3, int number4);

    /**
     * The Object argument reaches native code as a local reference that is valid only for this
     * call. Keeping it afterwards requires the native side to create a global reference.
     */
    public static native void M0s8NeYn(long value, Object target, int number, String text);

    public static native long M135Cu0D(long value);

    public static native void M1cMYXGO(String text);

    public static native int M1gJHszj(String text, int number, long value);

    public static native int M4mrObfZ(String text, long value);

    public static native void M4znfYdB(long value, Object target, boolean flag);

    public static native boolean M51RPBJe(long value, Object target, String text);

    /**
     * Each '_' in a name is escaped as '_1' when mangled, so this method's default symbol is
     * Java_J_N_M5K_1ewhl.
     */
    public static native void M5K_ewhl(String text);

    /**
     * The byte array is passed by reference, so any writes native code makes to its elements are
     * visible to the caller after the call returns.
     */
    public static native long M5_IQXaH(int number, int number2, boolean flag, boolean flag2, byte byteValue, byte[] bytes);

    public static native void M6Dz0nZ5(long value, Object target);

    public static native void M6H_IiaF(int number, String text);

    public static native void M6sIJDgy(long value, Object target, boolean flag, boolean flag2, boolean flag3);

    /**
     * Native code can return a null jstring, so the result may be null.
     */
    public static native String M6xubM8G();

    /**
     * The returned array is created on the native side and may be null if native code returns no
     * array.
     */
    public static native byte[] M7CZ_Klr();

    public static native void M7UXCmoq(String text, long value, int number, long value2);

    public static native boolean M8R55Xut(long value, String text, boolean flag);

    public static native void M9XfPu17(String text, String text2);

    public static native long MA4X1aZa(Object target, long value, long value2);

    /**
     * The fourteen arguments map by position onto the native signature. Swapping two of the same
     * type, such as the boolean flags or the two longs, still compiles but changes what native
     * code receives.
     */
    public static native long MB3ntV7V(String text, String text2, boolean flag, String text3, boolean flag2, boolean flag3,
            boolean flag4, int number, long value, String text4, long value2, boolean flag5, boolean flag6, int number2);

    public static native long MBOIOR_B();

    public static native void MBT1i5cd(long value, Object target, long value2, int number);

    public static native void MCIk73GZ(long value, Object target);

    /**
     * Takes no arguments and returns nothing, so its only effects are side effects.
     */
    public static native void MCImhGql();

    public static native void MDkrKi31(String[] texts);

    public static native void MDpuHJTB(long value, Object target, long value2);

    public static native void MERCiIV8(long value);

    public static native void MFFzPOVw();

    public static native boolean MFTJCvBh();

    public static native void MFpRjSMv(long value, Object target);

    public static native void MGLIR7Sc(long value, Object target);

    public static native void MGVAvp19();

    public static native void MGnQU$47(long value, Object target, long value2, String text);

    public static native boolean MGqzwlIM(String text, String text2);

    public static native long MH0bOwlk(Object target);

    public static native void MHopMqLX(String text, long value);

    public static native void MHz6Fn06();

    public static native String[] MHzche6O();

    public static native long MILRV9Ch(String text, long value, int number, int number2, int number3, int number4);

    /**
     * Each of the three long arrays is a separate reference that native code may read or write. A
     * null array arrives as a null reference, not as an empty array.
     */
    public static native void MJ46uzUz(String text, long[] values, long[] values2, long[] values3, int number);

    public static native void MJcct7gJ(long value, long value2);

    public static native void MJl0LdjQ(long value);

    public static native void MKFm_qQ7(long value, Object target);

    public static native long ML0T8q1U();

    public static native void ML40H8ed(String text, String text2);

    public static native void MLJecZJ9(String text);

    /**
     * The Throwable is passed as an ordinary object reference, so passing it here does not throw
     * it.
     */
    public static native void MLlibBXh(boolean flag, Throwable error);

    public static native void MMW1G0N1(long value);

    public static native void MOgCa3d$();

    public static native int MOiBJ1qS();

    public static native void MPquHBNa(String[] texts);

    public static native void MQNVaF2F(int number);

    public static native void MRN$Vid3(String text);

    public static native void MROCxiBo();

    public static native boolean MRiRQ_Ey(long value);

    public static native void MRlw2LEn(String text, long value, int number, long value2);

    public static native void MS2l1kNx(long value, Object target, boolean flag);

    public static native void MSZPA7qE(long value);

    public static native void MTDsfZGe(String text, long value);

    public static native void MTILOhAQ(int number, boolean flag, boolean flag2, byte byteValue, byte[] bytes, Object target, long value,
            String text);

    public static native void MTULt02u(long value, Object target, String text, boolean flag, int number);

    public static native void MUoYiNbY(String text, String text2);

    public static native String MWck3aif(String text);

    public static native void MYwg$x8E(long value);

    public static native String MZJ2lrZY(String text);

    public static native void MZJzyjAa(int number);

    public static native String MZWMOP4I(String text, String text2);

    /**
     * With '_' escaped as '_1', the default symbol is Java_J_N_M_1Gv8TwM.
     */
    public static native void M_Gv8TwM(String text, long value, long value2);

    public static native void M_y76mct(String text);

    public static native void MabZ5m6r(long value, Object target);

    public static native void MbPIImnU(long value, Object target, int number, long value2);

    public static native int McDUim_I(long value, Object target, String text, int number, String text2, String[] texts, boolean flag);

    public static native String MdC43qwX(String text);

    public static native boolean MdFi6sVQ(long value);

    public static native boolean Md_rPmgC(long value, Object target, Object target2, int number, int number2);

    public static native void MeBvNXm5(long value, Object target);

    public static native boolean MfCxA8r3(long value, Object target, Object target2, int number, int number2);

    public static native void MffNhCLU(String text, long value);

    public static native void MgIIMpT9(long value, Object target, Object target2);

    public static native boolean MgwJQAH1(long value, Object target, String text, boolean flag);

    public static native void Mhp54Oqs(long value, Object target);

    public static native void MiAkQ_SU(int number);

    public static native void MiJIMrTb(long value, Object target, long value2);

    public static native long Mk1ai9mx(String text, long value, int number);

    public static native void Ml5G_GLY();

    public static native void MlFM5bdC(String text);

    public static native void MmS4zlEt(String text);

    public static native void MmnP6i1r(int number, int number2, boolean flag, boolean flag2, String text, String text2, long value);

    public static native boolean Mmqqda9c(String text);

    public static native void MmyrhqXB(String text, long value, int number, long value2);

    public static native long MnDEFloP(Object target);

    public static native int MnO2u2DQ(int number);

    public static native void MnPUhNKP(long value, Object target, boolean flag);

    public static native boolean MnfJQqTB();

    public static native void Mo0SWWF2(long value);

    public static native boolean MorcXgQd(String text, String text2);

    public static native String MpCt7siL(String text);

    public static native void MpF$179U(long value, Object target, long[] values);

    public static native void MpWH3VIr(long value, Object target, int number, boolean flag);

    public static native void MpnFLFF2(long value, Object target, boolean flag);

    public static native long MqTDYvZd(Object target, long value, boolean flag, boolean flag2, boolean flag3, int number, boolean flag4,
            int number2, long value2);

    public static native void MrKsqeCD(String text, long value, long value2);

    public static native void MrWG2uUW(String text, long value, int number, long value2);

    public static native boolean MsCvypjU(String text);

    public static native boolean MsOKBrZ5(String text, byte[] bytes);

    public static native void Mt26m31j(long value, Object target, int number);

    public static native long MtKTTHie(String text, long value, boolean flag);

    public static native long MuOIsMvf(Object target, long value, String text, int number, boolean flag, boolean flag2, boolean flag3,
            boolean flag4, int number2, boolean flag5, int number3, int number4, long value2);

    /**
     * A byte[][] reaches native code as an array of array references. Each inner chunk must be
     * fetched and accessed on its own, and any inner element may be null.
     */
    public static native void Muq3ic6p(long value, String text, byte[][] chunks, boolean flag, long value2);

    public static native boolean MvHusd1J(long value, Object target, String text, String text2);

    public static native String MvO$oy3r(int number);

    public static native void Mw73xTww(String text, String text2);

    /**
     * The Object array and both int arrays are distinct references. Native code sees their lengths
     * only through JNI, so differing lengths are not rejected here.
     */
    public static native boolean MwJCBTMQ(long value, Object target, Object[] objects, int[] numbers, int[] numbers2, boolean flag);

    public static native long MwX2YEhL(String text, long value);

    public static native void MyRIv1Ij(long value, String text, int number, int number2);

    public static native long MymnNC4_(Object target, long value, long value2);

    /**
     * If native code raises a Java exception, it is thrown to the caller once the native method
     * returns, as with every method in this class.
     */
    public static native void MyoFZt$2(long value, Object target, String text, int number, String text2, String[] texts);
}
