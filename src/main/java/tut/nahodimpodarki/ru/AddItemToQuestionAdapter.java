package tut.nahodimpodarki.ru;

import tut.nahodimpodarki.ru.api.questions.Question;

/**
 * Implemented by the screen that shows the user's questions. The collection adapters cast their
 * context to it to add a question they have just asked.
 */
public interface AddItemToQuestionAdapter {
    public void addItemToQuestionAdapter(Question question);
}
