/* Stand-in for the hybrid-app runtime's marker of classes it reaches by reflection. */
package io.dcloud.common.DHInterface;

public interface IReflectAble {
}
