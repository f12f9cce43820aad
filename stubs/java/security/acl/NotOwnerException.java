/*
 * Stand-in for java.security.acl.NotOwnerException, which Android has and Java 14 and later
 * removed; LogUtil names it among the sensitive exception types. Being a java.* class, it is
 * loaded from the boot class path (target/boot, see pom.xml).
 */
package java.security.acl;

public class NotOwnerException extends Exception {
}
