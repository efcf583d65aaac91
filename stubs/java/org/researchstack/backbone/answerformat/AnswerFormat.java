// Stand-in for the ResearchStack "backbone" library (the fork the app used): a small local replacement, own code written from its callers.
package org.researchstack.backbone.answerformat;

import java.io.Serializable;

public class AnswerFormat implements Serializable {
}
