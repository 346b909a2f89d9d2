// Stand-in for the app's backend cloud code (the app's own server-side cloud code can't be had): learning.
'use strict';
const { M, byIds, findAny } = require('./main');

// DBUtil.validateAndUpdateMessageInDb (a "new activity created" message, Type 52, whose reminderId names the
// session): {learningSessionId} -> {LearningSession, LearningCategory, LearningActivity, LearningMeasures: [the
// category's LearningMeasures, through LearningCategoryMeasuresMap]}
Parse.Cloud.define('function_getLearningSessionDetails', async (req) => {
  const session = await new Parse.Query('LearningSession').get(req.params.learningSessionId, M);
  const [category] = await byIds('LearningCategory', [session.get('categoryId')]);
  const [activity] = await byIds('LearningActivity', [session.get('activityId')]);
  const maps = await findAny('LearningCategoryMeasuresMap', [{ category: session.get('categoryId') }]);
  const measures = await byIds('LearningMeasures', maps.map((m) => m.get('measure')));
  return { LearningSession: session, LearningCategory: category, LearningActivity: activity, LearningMeasures: measures };
});
