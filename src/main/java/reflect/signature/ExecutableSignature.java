/*
 * Adds parameter and exception type arrays to MemberSignature; SignatureFactory.parseMethod fills
 * both.
 */
package reflect.signature;

/**
 * 実行文とそれに付随するシグネチャ情報を保持する
 */
public abstract class ExecutableSignature extends MemberSignature
{
    public Class[] parameterTypes;
    public Class[] exceptionTypes;
}
