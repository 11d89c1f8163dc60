// The help pages of the blood pressure (page = 'bp'), blood glucose (page = 'glu') and body temperature (page = 'temp') screens: what the colours and messages mean.
var pages = {
	bp: ['Blood pressure readings', [['#E53935', 'Too high', 'systolic 140 mmHg or more, or diastolic 90 mmHg or more'],
		['#E53935', 'Too low', 'systolic under 90 mmHg, or diastolic under 60 mmHg'], ['#1E88E5', 'Normal', 'anything in between']],
		'A red dot in the history marks a reading in which the meter found an irregular pulse.'],
	glu: ['Blood glucose readings', [['#E53935', 'Too high, fasting', '100 mg/dL or more on waking, before a meal or before sleep'],
		['#E53935', 'Too high, after a meal', '140 mg/dL or more after breakfast, lunch or dinner'], ['#1E88E5', 'Normal', 'anything below these']],
		'Readings around snacks and exercise are kept but not judged.'],
	temp: ['Body temperature readings', [['#E53935', 'Fever, in the ear', '38.0 °C or more'],
		['#E53935', 'Fever, on the forehead', '37.0 °C or more'], ['#1E88E5', 'Normal', 'anything below these']],
		'Readings below 34.0 °C or above 42.0 °C are not body temperatures and are not saved.']
};
var p = pages[page], h = '<h3>' + p[0] + '</h3><table border="1" cellpadding="4">';
p[1].forEach(function (r) { h += '<tr><td style="color:' + r[0] + '">' + r[1] + '</td><td>' + r[2] + '</td></tr>'; });
document.write(h + '</table><p>' + p[2] + '</p>');
