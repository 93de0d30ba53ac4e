/* Stand-in for the host application: a step of its device assistant (type only). */
package com.privovia.hardware.ambulant.assistent;

public class AssistantStep {}
