/*
 * Renders a method signature as text under FormatOptions.DEFAULT: a method foo of app.Screen$Row
 * returning java.lang.String and taking int and java.util.List comes out as "String
 * app.Screen.Row.foo(int, List)".
 */
package reflect.signature;

import java.lang.reflect.Modifier;

/**
 * メソッドのシグネチャ
 */
public final class MethodSignature extends ExecutableSignature
{
    @Override
    public final String format() {
        FormatOptions op = FormatOptions.DEFAULT;
        int mods = this.modifiers;
        // A modifiers value of -1 raises NullPointerException before any text is built.
        if (mods == -1) {
            throw new NullPointerException();
        }

        StringBuffer sb = new StringBuffer();

        String modsFormatted =
            op.showModifiers
                ? Modifier.toString(mods)
                : "";
        if (modsFormatted.length() != 0) {
            modsFormatted = modsFormatted + " ";
        }
        sb.append(modsFormatted);

        if (op.showParameters) {
            // returnType must not be null here, since getName is called on it before
            // formatClassName could handle null.
            Class type = returnType;
            String text = type.getName();
            sb.append(FormatOptions.formatClassName(type, text, op.shortNames));
        }
        if (op.showParameters) {
            sb.append(" ");
        }

        Class type =
            this.declaringClass;
        // The declaring class name is looked up once and kept in cachedName for later calls.
        String text = this.cachedName;
        if (text == null) {
            text =
                this.declaringClass.getName();
            cachedName = text;
        }
        // fullyQualified is passed as formatClassName's shortNames flag, so the package is cut
        // only when it is true; DEFAULT keeps it.
        sb.append(FormatOptions.formatClassName(type, text, op.fullyQualified));
        sb.append(".");
        String name = this.name;
        sb.append(name);
        Class[] types = parameterTypes;

        if (! op.showParameters) {
            // With showParameters off, the parameters collapse to "()" when there are none and to
            // "(..)" otherwise.
            if (types.length == 0) {
                sb.append("()");
            } else {
                sb.append("(..)");
            }
        } else {
            sb.append("(");
            for (int i = 0; i < types.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                Class paramType = types[i];
                String paramTypeName = paramType.getName();
                sb.append(FormatOptions.formatClassName(paramType, paramTypeName, op.shortNames));
            }
            sb.append(")");
        }

        String s = sb.toString();
        return s;
    }

    public Class returnType;
}
