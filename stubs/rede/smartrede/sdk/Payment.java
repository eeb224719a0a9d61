package rede.smartrede.sdk;

/**
 * Stand-in for the Rede smart terminal SDK's payment record, which the code only passes on.
 */
public class Payment {
}
